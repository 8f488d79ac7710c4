/*
 * Reads the product lines of each purchase in the batch from compraprodutos and appends one ICMS
 * detail object per line to that purchase's "itens" array. The batch is filled in place, and the
 * same array is returned from call(), so the caller sees the results both through the Future and
 * through the array it passed in.
 */
package br.com.cytarex.concorrencia;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApuracaoIcmsAnaliticoCompraProdutos implements Callable<JSONArray> {

	private JSONArray comprasJson;
	/**
	 * The caller opens and closes this connection; call() only prepares and closes its own
	 * statement on it.
	 */
	private Connection conMysql;
	private int nThread;
	
	public ApuracaoIcmsAnaliticoCompraProdutos(
			JSONArray comprasJson,
			Connection conMysql, 
			int nThread
	){
		this.comprasJson = comprasJson;
		this.conMysql = conMysql;
		this.nThread = nThread;
	} 

	@Override
	public JSONArray call() throws Exception {
		
		// Prepared once and rebound for every purchase. The casts turn text amounts such as
		// "1.234,56" into 1234.56 by dropping the dot and turning the comma into a point. qtd only
		// swaps the comma, so "2,5" becomes 2.5.
		PreparedStatement stmtMysql = (PreparedStatement) this.conMysql.prepareStatement(
    			"SELECT " +
    				"codigoBarra, descricao, cfop, " +
    				"cast(replace(qtd,',','.') as decimal(10,2)) as qtd , " +
    				"cast(replace(replace(total,'.',''),',','.') as decimal(10,2)) as total, " +
    				"cast(replace(replace(baseicms,'.',''),',','.') as decimal(10,2)) as icms, " +
    				"cast(replace(replace(valoricms,'.',''),',','.') as decimal(10,2)) as valor, " +
    				"cast(replace(replace(valoroutros,'.',''),',','.') as decimal(10,2)) as outros, " +
    				"cast(replace(replace(valoripi,'.',''),',','.') as decimal(10,2)) as ipi, " +
    				"cast(replace(replace(valorfrete,'.',''),',','.') as decimal(10,2)) as frete, " +
    				"cast(replace(replace(valordespesa,'.',''),',','.') as decimal(10,2)) as despesa, " +
    				"cast(replace(replace(valoricmsst,'.',''),',','.') as decimal(10,2)) as icmsst, " +
    				"cast(replace(replace(valorseguro,'.',''),',','.') as decimal(10,2)) as seguro, " +
    				"cast(replace(replace(valordesconto,'.',''),',','.') as decimal(10,2)) as desconto, " +
    				"cast(replace(replace(valorisento,'.',''),',','.') as decimal(10,2)) as isento " +
    				"from compraprodutos where ncompra = ? and nnota like ?;"
    	);
		ResultSet rsMysql = null;
		JSONObject compraJson, itemJson;
		
		// Each purchase must carry "nCompra", "nNota" and an "itens" array, or getInt, get
		// or getJSONArray throws and ends the whole call.
		for(int i = 0; i < this.comprasJson.length(); i++){
			System.out.println("Executando item " + (i+1) + "/" + this.comprasJson.length() + " da thread n\u00b0" + this.nThread);
			compraJson = this.comprasJson.getJSONObject(i);
			stmtMysql.setInt(1, compraJson.getInt("nCompra"));
			// toString lets a numeric nNota such as 123 bind as "123". Because the match uses
			// LIKE, any % or _ in it acts as a wildcard.
			stmtMysql.setString(2, compraJson.get("nNota").toString());
			rsMysql = (ResultSet) stmtMysql.executeQuery();
			while(rsMysql.next()){
				itemJson = new JSONObject();
				itemJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
				itemJson.put("descricao", rsMysql.getString("descricao"));
				itemJson.put("qtd", rsMysql.getDouble("qtd"));
				itemJson.put("cfop", rsMysql.getString("cfop"));
				// Adds IPI, freight, expenses, ICMS-ST and insurance to the total and subtracts
				// the discount. For example, 100 + 10 + 5 - 3 = 112 when the other parts are zero.
				// SQL NULL amounts read as 0 through getDouble.
				itemJson.put("valorContabil", (rsMysql.getDouble("total") + rsMysql.getDouble("ipi") + rsMysql.getDouble("frete") + rsMysql.getDouble("despesa") + rsMysql.getDouble("icmsst") + rsMysql.getDouble("seguro") - rsMysql.getDouble("desconto")));
				itemJson.put("baseCalc", rsMysql.getDouble("icms"));
				itemJson.put("impostoCred", rsMysql.getDouble("valor"));
				// Only these three CFOP codes carry the exempt amount; every other code gets 0.
				if(rsMysql.getString("cfop").equals("1102") || rsMysql.getString("cfop").equals("2102") || rsMysql.getString("cfop").equals("1910")){
					itemJson.put("IIouNN", rsMysql.getDouble("isento"));
				} else {
					itemJson.put("IIouNN", 0D);
				}
				itemJson.put("outros", rsMysql.getDouble("outros"));
				compraJson.getJSONArray("itens").put(itemJson);
			}
			rsMysql.close();
		}
		stmtMysql.close();
		return this.comprasJson;
	}

}
