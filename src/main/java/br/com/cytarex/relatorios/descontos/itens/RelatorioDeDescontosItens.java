/*
 * Abstract discount report for a period and a store. Subclasses supply the batch, manual and gross
 * totals, and this class derives the combined discount and the net total from them. Subclasses
 * also decide the JSON shape, using the given date formats.
 */
package br.com.cytarex.relatorios.descontos.itens;

import br.com.cytarex.modelo.SefContribuinte;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RelatorioDeDescontosItens {

	private Date dataInicial;
	private Date dataFinal;
	private SefContribuinte loja;

	public abstract JSONObject toJson(SimpleDateFormat sdf, DateTimeFormatter formatter) throws JSONException;

	public abstract double getTotalDescontosLote();

	public abstract double getTotalDescontosManual();

	public abstract double getTotalBruto();

	/**
	 * Net is gross minus both discount kinds; e.g. gross 100.0, batch 5.0 and manual 3.0 give
	 * 92.0.
	 */
	public double getTotalLiquido() {
		return getTotalBruto() - getTotalDescontos();
	}

	public double getTotalDescontos() {
		return getTotalDescontosLote() + getTotalDescontosManual();
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public SefContribuinte getLoja() {
		return loja;
	}

	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}
}
