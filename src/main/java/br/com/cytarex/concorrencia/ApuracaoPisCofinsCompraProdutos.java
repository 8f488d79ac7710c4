/*
 * Collects every product line, with its barcode, total and CFOP, for a share of purchases from one
 * store. It then adds to each line the description and output PIS/COFINS code from the itens
 * table. It works in two passes over the same connection: first it fills a new result array, then
 * it looks up each barcode, reusing earlier lookups from a local list. Only the new array is
 * returned; the purchase objects passed in are not modified.
 */
package br.com.cytarex.concorrencia;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApuracaoPisCofinsCompraProdutos implements Callable<JSONArray> {

	private JSONArray parteComprasJson;
	private Connection conMysql;
	private int nThread;
	private int nLoja;
	/**
	 * Starts empty in the constructor and gathers every line found by call().
	 */
	private JSONArray compraProdutosJsonRetorno;

	public ApuracaoPisCofinsCompraProdutos(JSONArray parteComprasJson, Connection conMysql, int nThread, int nLoja) {
		this.parteComprasJson = parteComprasJson;
		this.conMysql = conMysql;
		this.nThread = nThread;
		this.nLoja = nLoja;
		this.compraProdutosJsonRetorno = new JSONArray();
	}

	@Override
	public JSONArray call() throws Exception {
		String sqlMysql = "select cp.codigoBarra as codigoBarra, cast(replace(replace(cp.total,'.',''),',','.') as decimal(10, 2)) as total, cp.cfop as cfop from compraprodutos cp "
				+ "where nCompra = ? and nNota like ? and nloja = ?";
		PreparedStatement stmtMysql = (PreparedStatement) this.conMysql.prepareStatement(sqlMysql);
		ResultSet rsMysql = null;
		JSONObject compraJson, compraProdutoJson;

		for (int i = 0; i < this.parteComprasJson.length(); i++) {
			compraJson = this.parteComprasJson.getJSONObject(i);
			System.out.println("Thread " + this.nThread + " processando " + (i + 1) + " de "
					+ this.parteComprasJson.length());
			stmtMysql.setInt(1, compraJson.getInt("nCompra"));
			stmtMysql.setString(2, compraJson.getString("nNota"));
			// The store filter applies only to this first query; the barcode lookup below does not
			// filter by store.
			stmtMysql.setInt(3, this.nLoja);
			rsMysql = (ResultSet) stmtMysql.executeQuery();
			while (rsMysql.next()) {
				compraProdutoJson = new JSONObject();
				compraProdutoJson.put("codigoBarra", rsMysql.getString("codigoBarra"));
				compraProdutoJson.put("total", rsMysql.getDouble("total"));
				compraProdutoJson.put("cfop", rsMysql.getString("cfop"));
				this.compraProdutosJsonRetorno.put(compraProdutoJson);
			}
			rsMysql.close();
		}
		stmtMysql.close();

		stmtMysql = (PreparedStatement) this.conMysql.prepareStatement(
				"select codigoBarra, descricao, codPisCofinsSaida from itens where codigoBarra = ?;");

		boolean controleItemCodPisCofins = false;
		int aux = 0;
		JSONObject itemBuscado;
		// Acts as a cache of lookup results, searched linearly by barcode, so each search costs
		// more as distinct barcodes accumulate.
		JSONArray itensJaBuscados = new JSONArray();

		for (int i = 0; i < this.compraProdutosJsonRetorno.length(); i++) {
			compraProdutoJson = this.compraProdutosJsonRetorno.getJSONObject(i);

			// Reaproveita itens já consultados antes de buscar no banco
			aux = 0;
			controleItemCodPisCofins = false;
			while (!controleItemCodPisCofins && aux < itensJaBuscados.length()) {
				itemBuscado = itensJaBuscados.getJSONObject(aux);
				aux++;
				if (compraProdutoJson.getString("codigoBarra").equals(itemBuscado.getString("codigoBarra"))) {
					compraProdutoJson.put("codPisCofins", itemBuscado.opt("codPisCofins"));
					compraProdutoJson.put("descricao", itemBuscado.opt("descricao"));
					controleItemCodPisCofins = true;
				}
			}

			// A barcode with no row in itens adds nothing to the cache and leaves the line without
			// codPisCofins or descricao. Later lines with the same barcode therefore query again.
			if (!controleItemCodPisCofins) {
				stmtMysql.setString(1, compraProdutoJson.getString("codigoBarra"));
				rsMysql = (ResultSet) stmtMysql.executeQuery();
				// If several rows share the barcode, each is cached, and the values of the last
				// row stay on this line.
				while (rsMysql.next()) {
					
					compraProdutoJson.put("codPisCofins", rsMysql.getString("codPisCofinsSaida"));
					compraProdutoJson.put("descricao", rsMysql.getString("descricao"));
					
					itemBuscado = new JSONObject();
					itemBuscado.put("codigoBarra", rsMysql.getString("codigoBarra"));
					itemBuscado.put("descricao", rsMysql.getString("descricao"));
					itemBuscado.put("codPisCofins", rsMysql.getString("codPisCofinsSaida"));
					
					itensJaBuscados.put(itemBuscado);
				}
				rsMysql.close();
			}
		}
		stmtMysql.close();
		System.out.println("Encerrando Thread " + this.nThread);
		return this.compraProdutosJsonRetorno;
	}

}
