/*
 * Returns, as a JSON object with a produtos array, the items of one purchase note in one store,
 * read from the session company's central database. Each item carries its cost, total, sale price
 * and registered margin, plus a real margin and a suggested price. The markup request flag picks
 * the formulas: when it is true both figures are computed on the sale price, otherwise on the
 * cost. Errors are only printed, leaving the body empty, and the finally block closes the
 * connection.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/restrict/relatorios/buscarprodutoscompra")
public class sBuscarProdutosCompra extends HttpServlet {

	private static final long serialVersionUID = 6697134444118819025L;
       
    @Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	Connection conMysql = null;
	    
	    try {
	    	
	    	System.out.println("Chamou buscarprodutoscompra");
	    	
	    	response.addHeader("Access-Control-Allow-Origin", "*");
	    	response.setContentType("application/json");
	    	
        	//Busca da session o empresa
    		HttpSession session = request.getSession();
    		SessionObject sessionObject = (SessionObject)session.getAttribute("sessionObject");
    		
    		//Cria conexao com o BD
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
	        
			//Paramentros
			int nLoja = Integer.valueOf(request.getParameter("nLoja"));
			int nCompra = Integer.valueOf(request.getParameter("nCompra"));
			int nNota = Integer.valueOf(request.getParameter("nNota"));
			// Boolean.valueOf yields true only for the text true in any letter case; a missing or
			// different value selects the cost-based formulas.
			boolean markup = Boolean.valueOf(request.getParameter("markup"));
			
			JSONArray produtosJson = buscarProdutos(conMysql, nLoja, nCompra, nNota, markup);

			 //Montagem de JSON response
			JSONObject retornoJson = new JSONObject();
			retornoJson.put("produtos", produtosJson);
				
			response.getWriter().write(retornoJson.toString());
			
	    } catch (Exception e) {
	    	
	    	e.printStackTrace();
			
	    } finally {
	    	
	    	try {
				conMysql.close();
			} catch (Exception eee) {
				System.err.println("Erro no fechamento da conexão com banco!");
			}
	    	
	    }
	    	
    }

	private JSONArray buscarProdutos(Connection conMysql, int nLoja, int nCompra, int nNota, boolean markup) throws SQLException, JSONException {
		
		//Relação de instruções; as colunas de preço e margem do item são escolhidas pelo número da loja
		String sqlMysql = "select cp.codigobarra as codigobarra, cp.descricao as descricao, cp.unid as unidade, cp.qtdemb as qtdEmb, cp.qtdentradaestoque as entradaestoque, cp.qtd as qtd, cp.custo as custo, cp.total as total, i.p? as precoVenda, i.m? as margemCadastro from compraprodutos cp left outer join itens i on cp.codigobarra like i.codigobarra where cp.nloja = ? and cp.ncompra = ? and cp.nnota = ?;";
		
		//Montando relacao de chamadas SQL
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		// Parameters one and two both take the store number and fill the placeholders after i.p
		// and i.m; only parameters three to five filter rows.
		stmtMysql.setInt(1, nLoja);
		stmtMysql.setInt(2, nLoja);
		stmtMysql.setInt(3, nLoja);
		stmtMysql.setInt(4, nCompra);
		stmtMysql.setInt(5, nNota);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		//Trabalhando dados buscados do banco
		JSONArray produtosJson = new JSONArray();
		while (rsMysql.next()) {
			
			JSONObject produtoJson = new JSONObject();
			
			produtoJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
			produtoJson.put("descricao", rsMysql.getString("descricao"));
			produtoJson.put("unidade", rsMysql.getString("unidade"));
			produtoJson.put("qtdEmb", rsMysql.getString("qtdEmb"));
			produtoJson.put("qtdEntradaEstoque", rsMysql.getString("entradaEstoque"));
			produtoJson.put("qtd", rsMysql.getString("qtd"));
			// Cost and total arrive as Brazilian-formatted text, so " 1.234,56" becomes 1234.56; a
			// null or unparsable value throws and ends the whole request.
			produtoJson.put("custo", Double.valueOf((rsMysql.getString("custo").trim().replace(".", "").replace(",", "."))));
			produtoJson.put("total", Double.valueOf((rsMysql.getString("total").trim().replace(".", "").replace(",", "."))));
			// Items with no matching itens row, or with an empty price or margin, get 0 instead.
			produtoJson.put("precoVenda", (rsMysql.getString("precoVenda") != null && !rsMysql.getString("precoVenda").isEmpty() ? Double.valueOf(rsMysql.getString("precoVenda").trim().replace(".", "").replace(",", ".")) : 0));
			produtoJson.put("margemCadastro", (rsMysql.getString("margemCadastro") != null && !rsMysql.getString("margemCadastro").isEmpty() ? Double.valueOf(rsMysql.getString("margemCadastro").trim()) : 0));
			
			if (markup){
				
				//Margem real
				try {
					// Margin on the sale price: price 10 and cost 8 give (10 - 8) / 10 * 100 = 20.
					// A zero price yields a non-finite double, which org.json's put rejects, so
					// the catch records -100.
					produtoJson.put("margemReal",  ((produtoJson.getDouble("precoVenda") - produtoJson.getDouble("custo")) / produtoJson.getDouble("precoVenda") * 100));
				} catch (Exception ee){
					System.err.println("Não pôde calcular margem real porque o preço de venda é 0!");
					produtoJson.put("margemReal", -100.0);
				}
				
			} else {
				
				//Markup real
				try {
					// Markup on cost: price 10 and cost 8 give 10 * 100 / 8 - 100 = 25; a zero
					// cost is rejected the same way and recorded as 100.
					produtoJson.put("margemReal", (produtoJson.getDouble("precoVenda") *  100 / produtoJson.getDouble("custo") - 100));
				} catch (Exception ee){
					System.err.println("Não pôde calcular margem real porque o custo é 0!");
					produtoJson.put("margemReal", 100.0);
				}
				
			}

			//Preço sugerido segundo a margem de cadastro
			try {
				// The suggested price reverses the chosen formula using the registered margin:
				// cost 8 with margin 20 gives 8 / 0.8 = 10, and cost 8 with markup 25 gives 8 *
				// 125 / 100 = 10. A margin of 100 divides by zero, and the item is then sent
				// without precoSugerido.
				if (markup){
					produtoJson.put("precoSugerido", (produtoJson.getDouble("custo") / (1 - produtoJson.getDouble("margemCadastro")/100)));
	 			} else {
					produtoJson.put("precoSugerido", (produtoJson.getDouble("custo") * (produtoJson.getDouble("margemCadastro") + 100) / 100));
	 			}	
			} catch (Exception e){
				System.err.println("Não pôde calcular o preço sugerido!");
			}
			
			//Adicionando produto no array de produtos
			produtosJson.put(produtoJson);
			
		}

		//Fechando ResultSet e Statement
		rsMysql.close();
		stmtMysql.close();
		
		return produtosJson;
	}

}
