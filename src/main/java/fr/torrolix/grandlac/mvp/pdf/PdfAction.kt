/*
 * Empty sealed action type for the PDF viewer; declares no subtypes here.
 */
package fr.torrolix.grandlac.mvp.pdf

sealed class PdfAction
