/*
 * Adds one purchase note to the report filters: the parent reads the shared keys first, then
 * "nota" is built into a Compras with the same date format, or left null when absent.
 */
package br.com.cytarex.relatorios.notas;

import br.com.cytarex.modelo.Compras;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfRelatorioNotasFornecedorNota extends PdfRelatorioNotas {
	private Compras nota;

	public PdfRelatorioNotasFornecedorNota() {
		super();
	}

	public PdfRelatorioNotasFornecedorNota(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		super(json, sdf);
		this.setNota(json.has("nota") ? new Compras(json.getJSONObject("nota"), sdf) : null);
	}

	public Compras getNota() {
		return nota;
	}

	public void setNota(Compras nota) {
		this.nota = nota;
	}

}
