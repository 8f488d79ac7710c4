/*
 * Computes the per-CFOP version of the ICMS detail. For each purchase in the batch, it sums the
 * compraprodutos lines grouped by CFOP and appends one totals object per code to that purchase's
 * "cfops" array. The batch is updated in place and returned. Each purchase needs nCompra, nNota
 * and an existing "cfops" array, or the JSON getters throw and the call fails.
 */
package br.com.cytarex.concorrencia;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApuracaoIcmsSinteticoCompraProdutos implements Callable<JSONArray> {

	private JSONArray comprasJson;
	private Connection conMysql;
	private int nThread;
	
	public ApuracaoIcmsSinteticoCompraProdutos(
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
		
		// Each column is converted from text such as "1.234,56" to a decimal before SUM. nnota is
		// compared with = rather than LIKE, so the note number must match exactly.
		PreparedStatement stmtMysql = (PreparedStatement) this.conMysql.prepareStatement(
    			"SELECT " +
    				"cfop, " +
    				"sum(cast(replace(replace(total,'.',''),',','.') as decimal(10,2))) as total, " +
	    			"sum(cast(replace(replace(baseicms,'.',''),',','.') as decimal(10,2))) as icms, " +
	    			"sum(cast(replace(replace(valoricms,'.',''),',','.') as decimal(10,2))) as valor, " +
	    			"sum(cast(replace(replace(valoroutros,'.',''),',','.') as decimal(10,2))) as outros, " +
	    			"sum(cast(replace(replace(valoripi,'.',''),',','.') as decimal(10,2))) as ipi, " +
	    			"sum(cast(replace(replace(valorfrete,'.',''),',','.') as decimal(10,2))) as frete, " +
	    			"sum(cast(replace(replace(valordespesa,'.',''),',','.') as decimal(10,2))) as despesa, " +
	    			"sum(cast(replace(replace(valoricmsst,'.',''),',','.') as decimal(10,2))) as icmsst, " +
	    			"sum(cast(replace(replace(valorseguro,'.',''),',','.') as decimal(10,2))) as seguro, " +
	    			"sum(cast(replace(replace(valordesconto,'.',''),',','.') as decimal(10,2))) as desconto, " +
	    			"sum(cast(replace(replace(valorisento,'.',''),',','.') as decimal(10,2))) as isento " +
	    			"FROM compraprodutos where ncompra = ? and nnota = ? group by cfop;"
    	);
		ResultSet rsMysql = null;
		JSONObject compraJson, cfopJson;
		
		for(int i = 0; i < this.comprasJson.length(); i++){
			System.out.println("Executando item " + (i+1) + "/" + this.comprasJson.length() + " da thread n°" + this.nThread);
			compraJson = this.comprasJson.getJSONObject(i);
			stmtMysql.setInt(1, compraJson.getInt("nCompra"));
			stmtMysql.setString(2, compraJson.get("nNota").toString());
			rsMysql = (ResultSet) stmtMysql.executeQuery();
			while(rsMysql.next()){
				cfopJson = new JSONObject();
				cfopJson.put("cfop", rsMysql.getString("cfop"));
				// Built from the summed columns. For example, a total of 200 plus 20 of IPI with a
				// discount of 5 gives 215.
				cfopJson.put("valorContabil", (rsMysql.getDouble("total") + rsMysql.getDouble("ipi") + rsMysql.getDouble("frete") + rsMysql.getDouble("despesa") + rsMysql.getDouble("icmsst") + rsMysql.getDouble("seguro") - rsMysql.getDouble("desconto")));
	    		cfopJson.put("baseCalc", rsMysql.getDouble("icms"));
	    		cfopJson.put("impostoCred", rsMysql.getDouble("valor"));
	    		// The exempt sum is kept only for the three listed codes; every other CFOP group
	    		// reports 0.
	    		if(rsMysql.getString("cfop").equals("1102") || rsMysql.getString("cfop").equals("2102") || rsMysql.getString("cfop").equals("1910")){
	    			cfopJson.put("IIouNN", rsMysql.getDouble("isento"));
	    		} else {
	    			cfopJson.put("IIouNN", 0D);
	    		}
	    		cfopJson.put("outros", rsMysql.getDouble("outros"));
	    		compraJson.getJSONArray("cfops").put(cfopJson);
			}
			rsMysql.close();
		}
		// Closed only after the loop, because the one statement serves every purchase.
		stmtMysql.close();
		return this.comprasJson;
	}

}
