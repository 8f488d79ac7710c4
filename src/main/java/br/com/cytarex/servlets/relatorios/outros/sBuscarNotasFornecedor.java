/*
 * Builds a purchase report for one supplier in one store over a date range. It loads that
 * supplier's purchases with status 'F' from the session company's central database, attaches each
 * purchase's products and folds those products into per-CFOP totals. It then adds the distinct
 * movement types with the summed note total of each, copies purchase and note numbers into every
 * CFOP entry, and adds a grand total before writing the result through JsonUtils.getJsonSuccess.
 * All intermediate state lives in the single dados object, so the passes must run in this order:
 * purchases, then products and CFOPs, then movements and totals.
 */
package br.com.cytarex.servlets.relatorios.outros;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.JsonUtils;
import br.com.cytarex.utils.SessionObject;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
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

@WebServlet("/restrict/relatorios/buscarnotasfornecedor")
public class sBuscarNotasFornecedor extends HttpServlet {
	
	private static final long serialVersionUID = -8465697277879819608L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
	    
		Connection conMysql = null;
	    
	    try {
	    	
	    	response.addHeader("Access-Control-Allow-Origin", "*");
	    	response.setContentType("application/json");
	    	
	    	// A missing or non-numeric nLoja or codFornecedor makes Integer.valueOf throw; the
	    	// exception is only printed and no JSON body is written.
	    	Integer nLoja = Integer.valueOf(request.getParameter("nLoja"));
	   		Integer codFornecedor = Integer.valueOf(request.getParameter("codFornecedor"));
	    	
	    	//Formata datas
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    	// Dates are expected as day/month/year; a default SimpleDateFormat is lenient, so an
	    	// out-of-range field such as day 32 rolls over into the next month instead of failing.
	    	Date data1 = sdf.parse(request.getParameter("data1"));
	    	Date data2 = sdf.parse(request.getParameter("data2"));

	    	//Busca da session o empresa
    		HttpSession session = request.getSession();
    		SessionObject sessionObject = (SessionObject)session.getAttribute("sessionObject");
    		
	        //Cria conexao com o BD
			conMysql = (Connection) ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
	        
	        JSONObject dados = new JSONObject();
	        
	        //Busca compras deste fornecedor nesta loja neste período
			dados.put("compras", buscarComprasLojaFornecedor(conMysql, data1, data2, nLoja, codFornecedor));
			
			//Pega produtos de cada nota
			for (int indiceCompra = 0; indiceCompra < dados.getJSONArray("compras").length(); indiceCompra++){
				
				// Objects read back from dados are live references, so the puts below change the
				// purchase entry inside the response itself.
				JSONObject compraJson = dados.getJSONArray("compras").getJSONObject(indiceCompra);
				
				//Trás os produtos de cada compra
				JSONArray produtos = buscarProdutosLojaFornecedorCupom(conMysql, nLoja, compraJson.getInt("nCompra"), compraJson.getInt("nNota"));
				compraJson.put("produtos", produtos);
				
				//Adiciona uma lista de CFOPs à cada compra
				compraJson.put("cfops", new JSONArray());
				
				//Procura produtos do cada CFOP para cada compra
				for (int indiceProduto = 0; indiceProduto < compraJson.getJSONArray("produtos").length(); indiceProduto ++){
					JSONObject produtoJson = compraJson.getJSONArray("produtos").getJSONObject(indiceProduto);
					
					boolean achouCfop = false;
					// Linear search over the CFOP entries built so far for this purchase;
					// achouCfop stops the loop at the first entry with the same code, so each code
					// appears once per purchase.
					for (int indiceCfop = 0; indiceCfop < compraJson.getJSONArray("cfops").length() && !achouCfop; indiceCfop++){
						JSONObject cfopJson = compraJson.getJSONArray("cfops").getJSONObject(indiceCfop);
						if (produtoJson.getString("cfop").equals(cfopJson.getString("cfop"))){
							achouCfop = true;
							
							// getDouble parses the string stored in total, which
							// buscarProdutosLojaFornecedorCupom already turned from 1.234,56 style
							// into 1234.56.
							cfopJson.put("valorContabil", (cfopJson.getDouble("valorContabil") + produtoJson.getDouble("total")));
							// baseCalc accumulates the icms field, which holds the ICMS base,
							// while impostoCred accumulates valor, the credited tax.
							cfopJson.put("baseCalc", (cfopJson.getDouble("baseCalc") + produtoJson.getDouble("icms")));
							cfopJson.put("impostoCred", (cfopJson.getDouble("impostoCred") + produtoJson.getDouble("valor")));
							
							// Only codes 1102 and 1910 accumulate total minus base into IIouNN;
							// for any other code it stays 0.0. Example: two 1102 products with
							// totals 100 and 50 and bases 80 and 50 give valorContabil 150,
							// baseCalc 130 and IIouNN 20.
							if (produtoJson.getString("cfop").equals("1102") || produtoJson.getString("cfop").equals("1910")){
								cfopJson.put("IIouNN", (cfopJson.getDouble("IIouNN") + (produtoJson.getDouble("total") - produtoJson.getDouble("icms"))));
							} else {
								cfopJson.put("IIouNN", 0.0);
							}
							
							cfopJson.put("outros", (cfopJson.getDouble("outros") + produtoJson.getDouble("outros")));
							
						}
					}
					
					// There is no entry for this code yet, so one is started from this product's
					// values; later products with the same code add onto it.
					if (!achouCfop){
						JSONObject cfopJson = new JSONObject();
						cfopJson.put("cfop", produtoJson.getString("cfop"));
						cfopJson.put("valorContabil", produtoJson.getDouble("total"));
						cfopJson.put("baseCalc", produtoJson.getDouble("icms"));
						cfopJson.put("impostoCred", produtoJson.getDouble("valor"));
						
						if (produtoJson.getString("cfop").equals("1102") || produtoJson.getString("cfop").equals("1910")){
							cfopJson.put("IIouNN", (produtoJson.getDouble("total") - produtoJson.getDouble("icms")));
						} else {
							cfopJson.put("IIouNN", 0.0);
						}
						
						cfopJson.put("outros", produtoJson.getDouble("outros"));
						
						compraJson.getJSONArray("cfops").put(cfopJson);
					}
					
				}
				
			}
					
			//Trás as movimentações das compras, sem repetição
			List<String> movimentacoes = new ArrayList<String>();
			for (int indiceMovimentacao = 0; indiceMovimentacao < dados.getJSONArray("compras").length(); indiceMovimentacao++){
				JSONObject compraJson = dados.getJSONArray("compras").getJSONObject(indiceMovimentacao);
				movimentacoes.add(compraJson.getString("movimentacao"));
			}
			// Passing the list through a LinkedHashSet drops repeated movements but keeps
			// first-seen order; with purchases ordered by emission date descending, [A, B, A]
			// becomes [A, B].
			movimentacoes = new ArrayList<String>(new LinkedHashSet<String>(movimentacoes));
			
			//Adiciona uma lista de movimentações vazia aos dados
			dados.put("movimentacoes", new JSONArray());
			
			//Para cada movimentação, cria uma entrada com total zerado
			for (String movimentacao : movimentacoes){
				JSONObject movimentacaoJson = new JSONObject();
				movimentacaoJson.put("movimentacao", movimentacao);
				movimentacaoJson.put("total", 0.0);
				dados.getJSONArray("movimentacoes").put(movimentacaoJson);
			}
			movimentacoes.clear();
			
			//Soma o total das notas de cada movimentação
			for (int indiceMov = 0; indiceMov < dados.getJSONArray("movimentacoes").length(); indiceMov++){
				
				JSONObject movimentacaoJson = dados.getJSONArray("movimentacoes").getJSONObject(indiceMov);
				
				// Each movement's total is the sum of totalNota over purchases with the same
				// movement and replaces the 0.0 placeholder; e.g. notes of 100 and 40 under A give
				// A a total of 140.
				double total = 0;
				for (int indiceCompra = 0; indiceCompra < dados.getJSONArray("compras").length(); indiceCompra++){
					JSONObject compraJson = dados.getJSONArray("compras").getJSONObject(indiceCompra);
					if (movimentacaoJson.getString("movimentacao").equals(compraJson.getString("movimentacao"))){
						total += compraJson.getDouble("totalNota");
					}
				}
				
				movimentacaoJson.put("total", total);
			}
			
			//Copia nCompra e nNota para cada CFOP e soma o total geral das notas
			double total = 0;
			// Each CFOP entry gets its purchase and note numbers so it can be shown on its own
			// row; the same pass sums totalNota of every purchase into totalGeral, which stays 0.0
			// when no purchase matches.
			for (int indiceTotal = 0; indiceTotal < dados.getJSONArray("compras").length(); indiceTotal++){
				JSONObject compraJson = dados.getJSONArray("compras").getJSONObject(indiceTotal);
				for (int indiceCfop = 0; indiceCfop < compraJson.getJSONArray("cfops").length(); indiceCfop++){
					JSONObject cfopJson = compraJson.getJSONArray("cfops").getJSONObject(indiceCfop);
					cfopJson.put("nCompra", compraJson.getInt("nCompra"));
					cfopJson.put("nNota", compraJson.getInt("nNota"));
				}
				total += compraJson.getDouble("totalNota");
			}
			dados.put("totalGeral", total);
			
			//Envio mensagem para o front
			response.getWriter().write(JsonUtils.getJsonSuccess(dados).toString());
			
		} catch (Exception eee) {
			// On any failure the trace is printed and the response body is left empty.
			eee.printStackTrace();
		} finally {
			try {
				conMysql.close();
			} catch (Exception ex) {
				System.err.println("Erro no fechamento da conexeão com banco de dados do cliente em " + this.getClass());
			}
		}
	    	
    }
	
	/**
	 * Returns the products of one purchase note in one store. The SQL strips thousands dots and
	 * turns the decimal comma into a point before casting base, tax and other amounts to
	 * DECIMAL(10,2), so those come back as numbers; total is converted the same way in Java but is
	 * kept as a string.
	 */
	private JSONArray buscarProdutosLojaFornecedorCupom(Connection conMysql, Integer nLoja, Integer nCompra, Integer nNota) throws SQLException, JSONException {
		
		//Criando Statement mysql
		String sqlMysql = "select codigobarra, descricao, qtd, total, cfop, cast(replace(replace(baseicms,'.',''),',','.') as decimal(10,2)) as icms, cast(replace(replace(valoricms,'.',''),',','.') as decimal(10,2)) as valor, cast(replace(replace(valoroutros,'.',''),',','.') as decimal(10,2)) as outros from compraprodutos where ncompra = ? and nnota = ? and nloja = ?;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setLong(1, nCompra);
		stmtMysql.setLong(2, nNota);
		stmtMysql.setInt(3, nLoja);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();

		JSONArray produtos = new JSONArray();
		
		while (rsMysql.next()) {
			JSONObject produtoJson = new JSONObject();
			
			produtoJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
			produtoJson.put("descricao", rsMysql.getString("descricao"));
			produtoJson.put("qtd", rsMysql.getString("qtd"));
			// For example, "1.234,56" becomes "1234.56", which later getDouble calls can parse.
			produtoJson.put("total", rsMysql.getString("total").replace(".", "").replace(",", "."));
			produtoJson.put("cfop", rsMysql.getString("cfop"));
			produtoJson.put("icms", rsMysql.getDouble("icms"));	//Base de calc
			produtoJson.put("valor", rsMysql.getDouble("valor"));	//Imposto creditado
			produtoJson.put("outros", rsMysql.getDouble("outros"));
			
			produtos.put(produtoJson);
		}

		//Fechando ResultSet e Statement
		rsMysql.close();
		stmtMysql.close();

		return produtos;
	}

	/**
	 * Lists one supplier's purchases in one store whose emission date lies between the two dates,
	 * bounds included, and whose status is 'F', newest first. The java.util dates become
	 * java.sql.Date for the BETWEEN bounds, and emission and receipt dates are formatted back to
	 * dd/MM/yyyy.
	 */
	private JSONArray buscarComprasLojaFornecedor(Connection conMysql, Date data1, Date data2, Integer nLoja, Integer codFornecedor) throws SQLException, JSONException {
		
		//Criando Statement mysql
		String sqlMysql = "select ncompra, nnota, dataemissao, datarecto, nomefornec, movimentacao, totalnota FROM compras where dataemissao between ? and ? and nLoja = ? and status = 'F' and codFornec = ? order by dataemissao desc;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
		stmtMysql.setDate(1, new java.sql.Date(data1.getTime()));
		stmtMysql.setDate(2, new java.sql.Date(data2.getTime()));
		stmtMysql.setInt(3, nLoja);
		stmtMysql.setInt(4, codFornecedor);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		//Formata datas
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		JSONArray comprasJson = new JSONArray();
		while (rsMysql.next()) {
			
			JSONObject compraJson = new JSONObject();

			// The numbers are stored as longs; the caller reads them back with getInt.
			compraJson.put("nCompra", rsMysql.getLong("ncompra"));
			compraJson.put("nNota", rsMysql.getLong("nnota"));
			compraJson.put("dataEmissao", sdf.format(rsMysql.getDate("dataemissao")));
			compraJson.put("dataRecto", sdf.format(rsMysql.getDate("datarecto")));
			compraJson.put("nomeFornecedor", rsMysql.getString("nomefornec"));
			compraJson.put("movimentacao", rsMysql.getString("movimentacao"));
			// totalnota is stored as the raw column string, without the comma conversion applied
			// to product totals.
			compraJson.put("totalNota", rsMysql.getString("totalnota"));

			comprasJson.put(compraJson);
		}

		//Fechando ResultSet e Statement
		rsMysql.close();
		stmtMysql.close();

		return comprasJson;
		
	}

}
