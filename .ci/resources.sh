#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and makes R and the resource package with aapt.
set -euo pipefail
t=${1:-target}
mkdir -p "$t"/classes $t/test-classes $t/generated-sources/r
t=$(cd "$t" && pwd)
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  fi
  dest=$t/classes
  [ "$name" = monitor ] && dest=$t/test-classes
  (cd $dest && jar xf "$dir/classes.jar")
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S $t/aar/appcompat-v7/res -S $t/aar/library/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:com.viewpagerindicator:com.drabeza.android.feedback_lib \
  -J $t/generated-sources/r -F $t/resources.ap_ -A src/main/assets
