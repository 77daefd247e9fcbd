/*
 * Stand-in for the Radaee PDF engine's asset stream (com.radaee.util), a commercial library that no registry serves.
 * The app only creates one; it opens documents from files, so this holds nothing.
 */
package com.radaee.util;

public class PDFAssetStream {
}
