/*
 * Contract for handlers that fill a PDF supplied by the caller; implementations receive either a
 * com.itextpdf.text Document or a kernel PdfDocument, depending on the overload invoked.
 */
package br.com.cytarex.utils;

import br.com.cytarex.exceptions.LogicaException;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.text.Document;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PdfWebLogic {

    public void executa(HttpServletRequest request, HttpServletResponse response, Document document) throws LogicaException;

    public void executa(HttpServletRequest request, HttpServletResponse response, PdfDocument pdfDocument) throws LogicaException;

}
