/*
 * Reports each sale total for a store and month as a share of that month's sum, as JSON. The
 * service method reads mes, ano and id_loja, opens the session company's "central" database and
 * asks VendaDaoAntigo.buscaTotaisVendasDoMes for the totals. It then makes two passes: one sums
 * the values, the next writes each sale with its porcentagem. Any failure yields
 * {"sucesso":false}, and the connection is closed in finally.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.VendaDaoAntigo;
import br.com.cytarex.modelo.VendaAntigo;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet(urlPatterns = "/restrict/relatorios/buscarvendasperiodo")
public class sBuscarVendasPeriodo extends HttpServlet{
	
	private static final long serialVersionUID = 2944491416742975654L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		//PERMITE ACESSO CROSS ORIGIN
		response.addHeader("Access-Control-Allow-Origin", "*");
		
		//VARIAVEIS
		Connection conMysql = null;
		
		try {
			// Integer.valueOf throws NumberFormatException when a parameter is missing or not
			// numeric, which sends the request to the {"sucesso":false} reply.
			int mes  = Integer.valueOf(request.getParameter("mes"));
			int ano  = Integer.valueOf(request.getParameter("ano"));
			int nLoja = Integer.valueOf(request.getParameter("id_loja"));
						
			//OBTENDO VENDAS DO PERIODO
			final HttpSession session = request.getSession();
			final SessionObject sessionObject = (SessionObject) session.getAttribute("sessionObject");
			VendaDaoAntigo vendaDao = new VendaDaoAntigo();
			// The cast needs the factory to return the MySQL driver's own connection class; any
			// other class throws ClassCastException, handled by the outer catch.
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			List<VendaAntigo> vendas = vendaDao.buscaTotaisVendasDoMes(nLoja, mes, ano, conMysql);
			
			//ENVIANDO INFORMACOES
			response.setContentType("application/json");
			JSONObject retorno = new JSONObject();
			
			// The sum must be complete before any share is computed, hence the separate first
			// loop. For values 30 and 70 the total is 100, and the shares are 30 and 70.
			double totalVendido = 0.00;
			for(VendaAntigo v : vendas){
				totalVendido += Double.valueOf(v.getValor());
			}
			
			JSONArray vendasJson = new JSONArray();
			for(VendaAntigo v : vendas){
				JSONObject vendaJson = new JSONObject(v);
				vendaJson.remove("class");
				vendaJson.remove("indCancel");
				// With a total of 0, the expression 0 * 100 / 0 is NaN, which org.json's put
				// rejects with JSONException, so the catch stores 0 instead.
				try {
					vendaJson.put("porcentagem", (Double.valueOf(v.getValor()) * 100D) / totalVendido);
				} catch (Exception e) {
					vendaJson.put("porcentagem", 0);
				}
				vendasJson.put(vendaJson);
			}
			retorno.put("vendas", vendasJson);
			response.getWriter().write(retorno.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				response.getWriter().write(new JSONObject().put("sucesso", false).toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally{
			try {
				conMysql.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Erro no fechamento da conexão com banco de dados em " + getClass());
			}
		}
		
	}
	
}
