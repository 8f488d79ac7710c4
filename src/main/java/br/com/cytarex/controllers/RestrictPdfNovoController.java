/*
 * Restricted endpoint that builds a PDF with the iText 7 kernel, using a PdfWebLogic class named
 * by the "logic" parameter under GeneralUtils.getRestrictPdfPackage(). A PdfDocument that wraps a
 * PdfWriter on the response output stream is handed to the logic, which adds the content, and is
 * closed afterwards to complete the file. Unlike RestrictPdfController, every error path here
 * writes UTF-8 JSON bytes to the output stream.
 */
package br.com.cytarex.controllers;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.PdfWebLogic;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

/**
 * Controller que executa a lógica informada no parâmetro "logic" e responde em formato PDF.
 * */
@WebServlet("/restrict/pdfnovo")
public class RestrictPdfNovoController extends HttpServlet {
	private static final long serialVersionUID = 7203005395720828492L;

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
		System.out.println("Iniciando processo da servlet " + getClass());
		
    	try {
    		try {
    			
    			// Habilita o acesso de qualquer origem
    			response.addHeader("Access-Control-Allow-Origin", "*");
    			
    			response.setContentType("application/pdf");
    			
    			System.out.println("Chamando " + GeneralUtils.getRestrictPdfPackage() + request.getParameter("logic"));
    			Class<?> classeLogica = Class.forName(GeneralUtils.getRestrictPdfPackage() + request.getParameter("logic"));
    			// The output stream is fetched here, before instantiation, so an
    			// InstantiationException or IllegalAccessException arrives after the stream is in
    			// use. For that reason the reflection catch also avoids getWriter.
    			PdfWriter writer = new PdfWriter(response.getOutputStream());
    			PdfDocument pdfDoc = new PdfDocument(writer);
    			PdfWebLogic executa = (PdfWebLogic) classeLogica.newInstance();
    			
    			executa.executa(request, response, pdfDoc);
    			// Closing finalizes the document, so it must come after executa has added all its
    			// content.
    			pdfDoc.close();
    			
    		} catch (LogicaException e) {
    			
				e.printStackTrace();
				response.getOutputStream().write(JsonUtils.getJsonError(e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
				
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException  e) {
				e.printStackTrace();
				response.getOutputStream().write(JsonUtils.getJsonError("Ocorreu uma falha no sistema!").toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This is reached when a JSON error body cannot be built, which leaves nothing to
			// send.
			throw new RuntimeException();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				response.getOutputStream().write(JsonUtils.getJsonError("Ocorreu uma falha!").toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException j) {
				throw new RuntimeException();
			}
			System.err.println("ERROR NOT HANDLED!");
		} finally {
			System.out.println("Finalizando processo da servlet " + getClass());
		}
	} 
}
