package br.com.cytarex.relatorios.cancelamentos;

import br.com.cytarex.modelo.OperadorCaixa;
import br.com.cytarex.utils.DateSerializer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campos comuns a um cancelamento do relatório de cancelamentos (de item ou de cupom inteiro): a
 * venda (necf, ccf, coo), a data e hora, o operador de caixa e o valor cancelado.
 */
public abstract class Cancelamento {

	/**
	 * All fields are boxed, so an unset one stays null instead of 0.
	 */
	private Integer necf;
	private Integer ccf;
	private Integer coo;
	private Date data;
	private OperadorCaixa operador;
	private Double valor;

	/**
	 * Each kind writes its own JSON with the caller's sdf. The Jackson path uses DateSerializer
	 * instead, so the two may format the date differently.
	 */
	public abstract JSONObject toJson(SimpleDateFormat sdf) throws JSONException;

	public Integer getNecf() {
		return necf;
	}

	public void setNecf(Integer necf) {
		this.necf = necf;
	}

	public Integer getCcf() {
		return ccf;
	}

	public void setCcf(Integer ccf) {
		this.ccf = ccf;
	}

	public Integer getCoo() {
		return coo;
	}

	public void setCoo(Integer coo) {
		this.coo = coo;
	}

	/**
	 * Jackson writes this date as "dd/MM/yyyy HH:mm:ss", whatever sdf toJson is given.
	 */
	@JsonSerialize(using = DateSerializer.class)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public OperadorCaixa getOperador() {
		return operador;
	}

	public void setOperador(OperadorCaixa operador) {
		this.operador = operador;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}
}
