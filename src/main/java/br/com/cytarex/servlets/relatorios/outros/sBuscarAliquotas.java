/*
 * Sends the registered tax rates (aliquotas) for the session's company as a JSON array, each entry
 * holding the st value and a readable description. Loading the rates is left to StDao2, which gets
 * the session object.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.dao.StDao2;
import br.com.cytarex.modelo.St;
import br.com.cytarex.utils.SessionObject;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class sBuscarAliquotas
 */
@WebServlet("/restrict/relatorios/buscaraliquotas")
public class sBuscarAliquotas extends HttpServlet {
	private static final long serialVersionUID = -4488298975152632786L;
	
    /**
     * Retorna a lista de aliquotas cadastradas com a descricao de cada uma
     */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// Lets a page on any origin call this endpoint.
			response.addHeader("Access-Control-Allow-Origin","*");
			response.setContentType("application/json");
			SessionObject sessionObject = (SessionObject) request.getSession().getAttribute("sessionObject");
			StDao2 stDao = new StDao2();
			List<St> sts = stDao.listarEmArray(sessionObject);
			JSONArray stsJson = new JSONArray();
			for(St st: sts) {
				JSONObject stJson = new JSONObject();
				stJson.put("st", st.getSt());
				// The codes II, NN and FF, in any letter case, become labelled descriptions
				// (exempt, not taxed, tax substitution); any other rel value is sent as it is.
				stJson.put("descricao", st.getRel().equalsIgnoreCase("II") ? "ISENTOS (II)" : st.getRel().equalsIgnoreCase("NN") ? "NÃO TRIBUTADOS (NN)" : st.getRel().equalsIgnoreCase("FF") ? "SUBSTITUIÇÃO (FF)" : st.getRel());
				stsJson.put(stJson);
			}
			// Writes the whole array at once; any exception goes to the catch, which prints the
			// trace, and the body stays empty.
			response.getWriter().write(stsJson.toString()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
