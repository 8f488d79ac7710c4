/*
 * Serves, for the company held in the session, a JSON list of stores with their ECFs. It reads
 * every EcfLoja from that company's central database through EcfLojaDAOJDBC, sorts them by ECF
 * number, groups them under each distinct store number and writes the grouping wrapped by
 * JsonUtils.getJsonSuccess. Any exception is printed and answered with a JsonUtils error message,
 * and the finally block closes the connection whatever happened.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.EcfLojaDAO;
import br.com.cytarex.dao.EcfLojaDAOJDBC;
import br.com.cytarex.modelo.EcfLoja;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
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

@WebServlet("/restrict/relatorios/buscarecfs")
public class sBuscarNecfs extends HttpServlet {

	private static final long serialVersionUID = -8829650497488067410L;
       
    @Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	Connection conMysql = null;
	    
	    try {
	    	
	    	// Lets a browser page from any origin read this response.
	    	response.addHeader("Access-Control-Allow-Origin", "*");
	    	
        	//Busca da session o empresa
    		HttpSession session = request.getSession();
    		// The session must already hold a SessionObject; if it is absent, getEmpresa throws a
    		// NullPointerException and the request ends in the error reply.
    		SessionObject sessionObject = (SessionObject)session.getAttribute("sessionObject");
    		
    		//Cria conexao com o BD
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
	        
			EcfLojaDAO ecfLojaDAO = new EcfLojaDAOJDBC(conMysql);
			List<EcfLoja> ecfs = ecfLojaDAO.lista();
			
			//Ordena por número de ECF
			ecfs.sort(new Comparator<EcfLoja>() {

				@Override
				public int compare(EcfLoja e1, EcfLoja e2) {
					return Integer.compare(e1.getEcfComoNumero(), e2.getEcfComoNumero());
				}
				
			});
			
			//Pegar número das lojas e listar as ecfs de cada loja
			HashSet<Integer> nLojas = new HashSet<Integer>();
			// The set keeps each store number once, and its iteration order is unspecified, so
			// stores may appear in any order in the output.
			for (EcfLoja ecfLoja : ecfs){
				nLojas.add(ecfLoja.getnLoja());
			}
			
			JSONArray lojasJson = new JSONArray();
			for (Integer nLoja : nLojas){
				JSONObject lojaJson = new JSONObject();
				lojaJson.put("nLoja", nLoja);
				lojaJson.put("ecfs", new JSONArray());
				lojasJson.put(lojaJson);
			}
			
			// Because ecfs was sorted first, each store's array receives its ECFs in ascending
			// number, e.g. ECFs 3, 1, 2 of store 5 end up as [1, 2, 3].
			for (EcfLoja ecfLoja : ecfs){
				for (int indiceLoja = 0; indiceLoja < lojasJson.length(); indiceLoja++){
					JSONObject lojaJson = lojasJson.getJSONObject(indiceLoja);
					if (ecfLoja.getnLoja() == lojaJson.getInt("nLoja")){
						lojaJson.getJSONArray("ecfs").put(ecfLoja.toJson());
					}
				}
			}

			JSONObject dadosJson = new JSONObject();
			dadosJson.put("lojas", lojasJson);
				
			//Envio mensagem para o front
			response.getWriter().write(JsonUtils.getJsonSuccess(dadosJson).toString());
			
	    } catch (Exception e) {
	 		e.printStackTrace();
	 		try {
	 			response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha!").toString());
	 		} catch (JSONException ee) {
				System.err.println("Erro de JSONException em " + this.getClass());
	 		}
	    } finally {
	    	try {
				// If the connection was never opened, this call fails and lands in the catch
				// below, which only logs.
				conMysql.close();
			} catch (Exception eee) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em " + this.getClass());
			}
	    }
	    	
    }
    
}
