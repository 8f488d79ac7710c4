package br.com.cytarex.modelo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * Outra taxa de um cartão numa loja (além do percentual de cartoes_lojas), da tabela
 * outras_taxas_cartoes_lojas: uma descrição, um valor, a natureza do valor (percentual ou valor
 * fixo, gravada pelo número de NATUREZA_VALOR) e a natureza da taxa (quando é cobrada, gravada
 * pelo nome de NATUREZA_TAXA). Posta num JSONObject como está, sai como o objeto de toJson.
 */
public class OutraTaxaCartaoLoja implements JSONString {

	/**
	 * Como o valor da taxa é lido: percentual da venda ou valor fixo em reais.
	 */
	public enum NATUREZA_VALOR {

		/**
		 * The numbers are what the table stores. getByValue matches on them rather than on
		 * ordinal, so constants may be reordered but their numbers must not change.
		 */
		PERCENTUAL(1), VALOR_FIXO(2);

		private final int value;

		private NATUREZA_VALOR(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * A natureza do número gravado; null para um número que não é de nenhuma.
		 */
		public static NATUREZA_VALOR getByValue(int value) {
			for (NATUREZA_VALOR natureza : values()) {
				if (natureza.value == value) {
					return natureza;
				}
			}
			return null;
		}
	}

	/**
	 * Quando a taxa é cobrada: em cada venda ou uma vez por mês.
	 */
	public enum NATUREZA_TAXA {

		/**
		 * The table stores the constant name, which is what toString gives here. Renaming a
		 * constant makes getFrom return null for rows already saved.
		 */
		POR_VENDA, MENSAL;

		/**
		 * A natureza do texto gravado (o seu toString); null para um texto que não é de nenhuma.
		 */
		public static NATUREZA_TAXA getFrom(String texto) {
			for (NATUREZA_TAXA natureza : values()) {
				// A null texto never matches, so it yields null rather than an exception.
				if (natureza.toString().equals(texto)) {
					return natureza;
				}
			}
			return null;
		}
	}

	private Integer codOutraTaxaCartaoLoja;
	private Integer codCartao;
	private Integer nLoja;
	private LocalDateTime dataCadastro;
	private LocalDateTime dataUltimaAlteracao;
	private Boolean ativo;
	private String descricao;
	/**
	 * Read as a percentage or as reais according to naturezaValor.
	 */
	private Double valor;
	private NATUREZA_VALOR naturezaValor;
	private NATUREZA_TAXA naturezaTaxa;

	public OutraTaxaCartaoLoja() {

	}

	public JSONObject toJson(DateTimeFormatter formatter) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("codOutraTaxaCartaoLoja", this.codOutraTaxaCartaoLoja);
		json.put("codCartao", this.codCartao);
		json.put("nLoja", this.nLoja);
		// Dates use the caller's formatter. A null date is left out of the object, because
		// org.json removes keys put with null.
		json.put("dataCadastro", this.dataCadastro != null ? this.dataCadastro.format(formatter) : null);
		json.put("dataUltimaAlteracao", this.dataUltimaAlteracao != null ? this.dataUltimaAlteracao.format(formatter) : null);
		json.put("ativo", this.ativo);
		json.put("descricao", this.descricao);
		json.put("valor", this.valor);
		// Both natures go out as constant names, such as "PERCENTUAL", not as the number 1 or 2
		// kept in the table.
		json.put("naturezaValor", this.naturezaValor != null ? this.naturezaValor.toString() : null);
		json.put("naturezaTaxa", this.naturezaTaxa != null ? this.naturezaTaxa.toString() : null);
		return json;
	}

	/**
	 * O JSON de toJson, com as datas em dd/MM/yyyy HH:mm:ss.
	 */
	@Override
	public String toJSONString() {
		// org.json calls this when the object is put into a JSONObject or JSONArray. The day comes
		// first, so 2 March at 14:05 becomes "02/03/… 14:05:00".
		return toJson(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")).toString();
	}

	@Override
	public String toString() {
		// Logging or string concatenation shows the same JSON that toJSONString produces.
		return toJSONString();
	}

	public Integer getCodOutraTaxaCartaoLoja() {
		return codOutraTaxaCartaoLoja;
	}

	public void setCodOutraTaxaCartaoLoja(Integer codOutraTaxaCartaoLoja) {
		this.codOutraTaxaCartaoLoja = codOutraTaxaCartaoLoja;
	}

	public Integer getCodCartao() {
		return codCartao;
	}

	public void setCodCartao(Integer codCartao) {
		this.codCartao = codCartao;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public LocalDateTime getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(LocalDateTime dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public LocalDateTime getDataUltimaAlteracao() {
		return dataUltimaAlteracao;
	}

	public void setDataUltimaAlteracao(LocalDateTime dataUltimaAlteracao) {
		this.dataUltimaAlteracao = dataUltimaAlteracao;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public NATUREZA_VALOR getNaturezaValor() {
		return naturezaValor;
	}

	public void setNaturezaValor(NATUREZA_VALOR naturezaValor) {
		this.naturezaValor = naturezaValor;
	}

	public NATUREZA_TAXA getNaturezaTaxa() {
		return naturezaTaxa;
	}

	public void setNaturezaTaxa(NATUREZA_TAXA naturezaTaxa) {
		this.naturezaTaxa = naturezaTaxa;
	}
}
