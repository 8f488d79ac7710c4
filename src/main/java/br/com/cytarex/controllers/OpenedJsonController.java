/*
 * Open JSON endpoint that runs a logic class chosen by the "logic" parameter and writes its result
 * as the response body. The class name is the prefix from GeneralUtils.getOpenJsonPackage() plus
 * the parameter. The class is created through its no-argument constructor and must implement
 * JsonWebLogic, and failures become JSON error bodies from JsonUtils.getJsonError.
 */
package br.com.cytarex.controllers;

import br.com.cytarex.exceptions.LogicaException;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.JsonWebLogic;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

/**
 * Controller que será chamado para solicitar dados em formato JSON.
 * */
@WebServlet("/open/json")
public class OpenedJsonController extends HttpServlet {
	private static final long serialVersionUID = 3041079552865996471L;

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
		System.out.println("Iniciando processo da servlet " + getClass());
		
    	try {
    		try {
    			
    			// Habilita o acesso de qualquer origem
    			response.addHeader("Access-Control-Allow-Origin", "*");
    			
    			// Responde o retorno da classe como JSON
    			response.setContentType("application/json");
    			
    			System.out.println("Chamando " + GeneralUtils.getOpenJsonPackage() + request.getParameter("logic"));
    			// A missing "logic" parameter is concatenated as the text "null". An unknown name
    			// throws ClassNotFoundException, which is answered below with a fixed message.
    			Class<?> classeLogica = Class.forName(GeneralUtils.getOpenJsonPackage() + request.getParameter("logic"));
    			// A class that exists but is not a JsonWebLogic fails this cast with
    			// ClassCastException, which falls through to the outer general catch.
    			JsonWebLogic executa = (JsonWebLogic) classeLogica.newInstance();
    			
    			response.getWriter().write(executa.executa(request, response).toString());
    			
    		} catch (LogicaException e) {
    			
				e.printStackTrace();
				// Only a LogicaException has its own message sent to the client; every other
				// failure gets a fixed text.
				response.getWriter().write(JsonUtils.getJsonError(e.getMessage()).toString());
				
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException  e) {
				e.printStackTrace();
				response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha no sistema!").toString());
			}
		} catch (JSONException e) {
			// A JSONException, including one raised while building an error body in the inner
			// catches, ends in RuntimeException because no JSON error could be written.
			e.printStackTrace();
			throw new RuntimeException();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha!").toString());
			} catch (JSONException j) {
				throw new RuntimeException();
			}
			System.err.println("ERROR NOT HANDLED!");
		} finally {
			System.out.println("Finalizando processo da servlet " + getClass());
		}
	} 

}
