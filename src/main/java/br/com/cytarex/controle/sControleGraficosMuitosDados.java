/*
 * Servlet that picks a chart JSP from the numeric "tipo" parameter and forwards the raw "dados"
 * parameter to it as a request attribute. Tipos 1 and 2 publish it as "loja", and tipos 3 and 4
 * publish it as "lojas", so each JSP must read the matching name.
 */
package br.com.cytarex.controle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controla o acesso aos tipos de gráficos com muitos dados
 */
@WebServlet("/restrict/relatorios/controladorGraficos")
public class sControleGraficosMuitosDados extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	       
    
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// A missing or non-numeric "tipo" throws here and is only printed by the catch below,
			// which leaves an empty response. Any number other than 1 to 4 also forwards nowhere.
			int tipo = Integer.valueOf(request.getParameter("tipo"));
			response.addHeader("Access-Control-Allow-Origin", "*");
			switch (tipo) {
			case 1: //Pizza
				request.setAttribute("loja", request.getParameter("dados"));
				// The relative path resolves against this servlet's path, so the JSPs are looked
				// up under /restrict/relatorios/graficos/.
				request.getRequestDispatcher("graficos/pizzaVendasLoja.jsp").forward(request, response);
				break;
			case 2: //Linha
				request.setAttribute("loja", request.getParameter("dados"));
				request.getRequestDispatcher("graficos/linhaVendasLoja.jsp").forward(request, response);
				break;
			case 3: //Linha, mais que 1 loja por dados
				request.setAttribute("lojas", request.getParameter("dados"));
				request.getRequestDispatcher("graficos/linhaVendasComparacao.jsp").forward(request, response);
				break;
			case 4: //Pizza, mais que 1 loja por dados
				request.setAttribute("lojas", request.getParameter("dados"));
				request.getRequestDispatcher("graficos/pizzaVendasComparacao.jsp").forward(request, response);
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
