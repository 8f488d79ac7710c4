/*
 * Adds a list of purchases to the report filters. The list is built after the parent reads the
 * shared keys, and each element of "compras" becomes a Compras parsed with the same date format.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.modelo.Compras;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfRelatorioNotasFornecedorNotas extends PdfRelatorioNotas {
	private List<Compras> compras;

	public PdfRelatorioNotasFornecedorNotas() {
		super();
	}

	public PdfRelatorioNotasFornecedorNotas(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		super(json, sdf);
		ArrayList<Compras> compras = new ArrayList<Compras>();
		// An absent key yields an empty list, never null; an element that is not a JSON object
		// throws JSONException.
		if (json.has("compras")) {
			JSONArray comprasJson = json.getJSONArray("compras");
			int tamanho = comprasJson.length();
			for (int i = 0; i < tamanho; i++) {
				JSONObject compraJson = comprasJson.getJSONObject(i);
				compras.add(new Compras(compraJson, sdf));
			}
		}
		this.setCompras(compras);
	}

	public List<Compras> getCompras() {
		return compras;
	}

	public void setCompras(List<Compras> compras) {
		this.compras = compras;
	}

}
