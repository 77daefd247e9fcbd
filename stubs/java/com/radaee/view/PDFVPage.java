/*
 * Stand-in for the Radaee PDF engine's view page (com.radaee.view), a commercial library that no registry serves.
 * The app names it only in a listener signature.
 */
package com.radaee.view;

public class PDFVPage {
}
