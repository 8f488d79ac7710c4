/*
 * Models one purchase invoice (identifiers, supplier data, dates, tax and value totals, and its
 * CompraProdutos lines) and converts it to and from org.json objects. The JSON constructor reads
 * each key only when present and builds the product list, passing the same SimpleDateFormat down
 * to each product. toJson writes the fields back and adds two derived values: the products grouped
 * by CFOP code through getCfopsNota, and the difference between the products total and the note
 * total. Identity is decided only by nCompra, nLoja, nNota and nReg, which both equals and
 * hashCode read.
 */
package br.com.cytarex.modelo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compras {
	/**
	 * One of the four fields, with nCompra, nNota and nLoja, that equals and hashCode compare; all
	 * other fields have no part in identity.
	 */
	private Integer nReg;

	private Integer nCompra;

	private Integer nNota;

	private Integer codFornec;

	private Date dataLan;

	private Date dataStatus;

	private Date dataEmissao;

	private Date dataRecto;

	private Double totalBaseIcms;

	private Double totalValorIcms;

	private Double totalFrete;

	private Double totalSeguro;

	private Double totalDespAcess;

	private Double totalIcmsSSub;

	private Double totalIpi;

	private Double totalProdutos;

	private Double totalNota;

	private Double totalComparacao;

	private String status;

	private Date dataVencimento;

	private String cfop;

	private String nomeFornec;

	private String uf;

	private Double totalDesconto;

	private String cnpj;

	private String ie;

	private String modelo;

	private String serie;

	private String movimentacao;

	private String tipo;

	private Double totalIsento;

	private Double totalOutros;

	private Integer nLoja;

	private Date dataConferencia;

	private String horaConferencia;

	private Integer statusProtocolo;
	
	private Integer simplesNacional;

	/**
	 * The JSON constructor always assigns a list here, empty when the input has no products; the
	 * no-arg constructor leaves it null until setProdutos is called.
	 */
	private List<CompraProdutos> produtos;

	/**
	 * Leaves every field null, including produtos.
	 */
	public Compras() {

	}

	/**
	 * Each key is read only when has() reports it, so an absent key leaves its field null instead
	 * of throwing. A value that cannot be read as the requested type makes the org.json getter
	 * throw JSONException, and a date string that does not match sdf throws ParseException; either
	 * aborts construction with no partially built object returned. The same sdf is used for every
	 * date here and in each product.
	 */
	public Compras(final JSONObject json, final SimpleDateFormat sdf) throws JSONException, ParseException {
		this.setCfop(json.has("cfop") ? json.getString("cfop") : null);
		this.setCnpj(json.has("cnpj") ? json.getString("cnpj") : null);
		this.setIe(json.has("ie") ? json.getString("ie") : null);
		this.setModelo(json.has("modelo") ? json.getString("modelo") : null);
		this.setMovimentacao(json.has("movimentacao") ? json.getString("movimentacao") : null);
		this.setnCompra(json.has("nCompra") ? json.getInt("nCompra") : null);
		this.setnLoja(json.has("nLoja") ? json.getInt("nLoja") : null);
		this.setnNota(json.has("nNota") ? json.getInt("nNota") : null);
		this.setnReg(json.has("nReg") ? json.getInt("nReg") : null);
		this.setSerie(json.has("serie") ? json.getString("serie") : null);
		this.setStatus(json.has("status") ? json.getString("status") : null);
		this.setStatusProtocolo(json.has("statusProtocolo") ? json.getInt("statusProtocolo") : null);
		this.setTipo(json.has("tipo") ? json.getString("tipo") : null);
		this.setUf(json.has("uf") ? json.getString("uf") : null);
		this.setCodFornec(json.has("codFornec") ? json.getInt("codFornec") : null);
		this.setDataConferencia(
				json.has("dataConferencia") ? sdf.parse(json.getString("dataConferencia")) : null);
		this.setTotalValorIcms(json.has("totalValorIcms") ? json.getDouble("totalValorIcms") : null);
		this.setTotalSeguro(json.has("totalSeguro") ? json.getDouble("totalSeguro") : null);
		this.setTotalProdutos(json.has("totalProdutos") ? json.getDouble("totalProdutos") : null);
		this.setTotalOutros(json.has("totalOutros") ? json.getDouble("totalOutros") : null);
		this.setTotalNota(json.has("totalNota") ? json.getDouble("totalNota") : null);
		this.setTotalIsento(json.has("totalIsento") ? json.getDouble("totalIsento") : null);
		this.setTotalIpi(json.has("totalIpi") ? json.getDouble("totalIpi") : null);
		this.setTotalIcmsSSub(json.has("totalIcmsSSub") ? json.getDouble("totalIcmsSSub") : null);
		this.setTotalFrete(json.has("totalFrete") ? json.getDouble("totalFrete") : null);
		this.setTotalDespAcess(json.has("totalDespAcess") ? json.getDouble("totalDespAcess") : null);
		this.setTotalDesconto(json.has("totalDesconto") ? json.getDouble("totalDesconto") : null);
		this.setTotalComparacao(json.has("totalComparacao") ? json.getDouble("totalComparacao") : null);
		this.setTotalBaseIcms(json.has("totalBaseIcms") ? json.getDouble("totalBaseIcms") : null);
		this.setDataEmissao(json.has("dataEmissao") ? sdf.parse(json.getString("dataEmissao")) : null);

		// Products are collected into a local list and assigned once, keeping the array order; a
		// missing "produtos" key or an empty array both give an empty list rather than null.
		final List<CompraProdutos> produtos = new ArrayList<>();
		if (json.has("produtos")) {
			final JSONArray produtosJson = json.getJSONArray("produtos");
			final int tamanho = produtosJson.length();
			for (int i = 0; i < tamanho; i++) {
				final JSONObject produtoJson = produtosJson.getJSONObject(i);
				// Each array element must be a JSON object; the product parses its own keys and
				// dates with the same formatter.
				final CompraProdutos produto = new CompraProdutos(produtoJson, sdf);
				produtos.add(produto);
			}
		}
		this.setProdutos(produtos);

		this.setNomeFornec(json.has("nomeFornec") ? json.getString("nomeFornec") : null);
		this.setHoraConferencia(json.has("horaConferencia") ? json.getString("horaConferencia") : null);
		this.setDataVencimento(
				json.has("dataVencimento") ? sdf.parse(json.getString("dataVencimento")) : null);
		this.setDataLan(json.has("dataLan") ? sdf.parse(json.getString("dataLan")) : null);
		this.setDataStatus(json.has("dataStatus") ? sdf.parse(json.getString("dataStatus")) : null);
		this.setDataRecto(json.has("dataRecto") ? sdf.parse(json.getString("dataRecto")) : null);
		this.setSimplesNacional(json.has("simplesNacional") ? json.getInt("simplesNacional") : null);
	}

	/**
	 * Dates are written as strings through sdf, so the output matches the format the constructor
	 * parses and can be read back by it; each of the seven date fields is passed to sdf.format and
	 * so needs a value. org.json's put drops a key whose value is null, so absent numeric and text
	 * fields are omitted from the result rather than written as null.
	 */
	public JSONObject toJson(final SimpleDateFormat sdf) throws JSONException {
		final JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("nCompra", this.nCompra);
		json.put("nNota", this.nNota);
		json.put("codFornec", this.codFornec);
		json.put("dataLan", sdf.format(this.dataLan));
		json.put("dataStatus", sdf.format(this.dataStatus));
		json.put("dataEmissao", sdf.format(this.dataEmissao));
		json.put("dataRecto", sdf.format(this.dataRecto));
		json.put("totalBaseIcms", this.totalBaseIcms);
		json.put("totalValorIcms", this.totalValorIcms);
		json.put("totalFrete", this.totalFrete);
		json.put("totalSeguro", this.totalSeguro);
		json.put("totalDespAcess", this.totalDespAcess);
		json.put("totalIcmsSSub", this.totalIcmsSSub);
		json.put("totalIpi", this.totalIpi);
		json.put("totalProdutos", this.totalProdutos);
		json.put("totalNota", this.totalNota);
		json.put("totalComparacao", this.totalComparacao);
		json.put("status", this.status);
		json.put("dataVencimento", sdf.format(this.dataVencimento));
		json.put("cfop", this.cfop);
		json.put("nomeFornec", this.nomeFornec);
		json.put("uf", this.uf);
		json.put("totalDesconto", this.totalDesconto);
		json.put("cnpj", this.cnpj);
		json.put("ie", this.ie);
		json.put("modelo", this.modelo);
		json.put("serie", this.serie);
		json.put("movimentacao", this.movimentacao);
		json.put("tipo", this.tipo);
		json.put("totalIsento", this.totalIsento);
		json.put("totalOutros", this.totalOutros);
		json.put("nLoja", this.nLoja);
		json.put("dataConferencia", sdf.format(this.dataConferencia));
		json.put("horaConferencia", this.horaConferencia);
		json.put("statusProtocolo", this.statusProtocolo);
		json.put("simplesNacional", this.simplesNacional);
		
		// A null product list still yields an empty array, so the "produtos" key is always present
		// in the output.
		JSONArray produtosJson = new JSONArray();
		if(produtos != null)
			for(CompraProdutos produto : produtos)
				produtosJson.put(produto.toJson(sdf));
		
		json.put("produtos", produtosJson);
		
		// The CFOP summary is recomputed from the products on every call; it is not stored on the
		// object, so it always reflects the current product list.
		JSONArray cfopsNotaJson = new JSONArray();
		for(CfopNota cfopNota : getCfopsNota())
			cfopsNotaJson.put(cfopNota.toJson());
		json.put("cfopsNota", cfopsNotaJson);

		// Derived from totalProdutos and totalNota at the moment of serialization; see
		// getDiferencaTotalProdutosTotalNota.
		json.put("diferencaTotalProdutosTotalNota", getDiferencaTotalProdutosTotalNota());

		return json;
	}

	/**
	 * Subtracts the note total from the products total after unboxing both, so both must be set.
	 * Example: totalProdutos 1000.0 and totalNota 950.5 give 49.5; a negative result means the
	 * note total is the larger.
	 */
	public Double getDiferencaTotalProdutosTotalNota() {
		return getTotalProdutos() - getTotalNota();
	}

	/**
	 * Groups the product lines by their CFOP code in a HashMap. The first line seen for a code
	 * creates an entry with that line's total, ICMS base, ICMS value and other amounts; later
	 * lines with the same code add theirs on. Only codes 1102 and 1910 collect iiOuNn as total
	 * minus ICMS base; every other code keeps 0. Example: two 1102 lines, total 100 with base 80
	 * and total 50 with base 50, give valorContabil 150, baseCalculo 130 and iiOuNn 20 + 0 = 20.
	 */
	public List<CfopNota> getCfopsNota() {
		Map<String, CfopNota> cfopsMap = new HashMap<>();
		this.produtos.forEach(p -> {
			CfopNota cfop = cfopsMap.get(p.getCfop());
			if(cfop != null) {
				cfop.setValorContabil(cfop.getValorContabil() + p.getTotal());
				cfop.setBaseCalculo(cfop.getBaseCalculo() + p.getBaseIcms());
				cfop.setImpostoCred(cfop.getImpostoCred() + p.getValorIcms());
				cfop.setOutras(cfop.getOutras() + p.getValorOutros());
				// The code of an existing entry equals the product's code, so a given entry always
				// takes the same branch here as when it was created.
				if(cfop.getCodigo().equals("1102") || cfop.getCodigo().equals("1910"))
					cfop.setIiOuNn(cfop.getIiOuNn() + (p.getTotal() - p.getBaseIcms()));
				else
					cfop.setIiOuNn(0d);				
			} else {
				cfop = new CfopNota();
				cfop.setCodigo(p.getCfop());
				cfop.setValorContabil(p.getTotal());
				cfop.setBaseCalculo(p.getBaseIcms());
				cfop.setImpostoCred(p.getValorIcms());
				cfop.setOutras(p.getValorOutros());
				if(cfop.getCodigo().equals("1102") || cfop.getCodigo().equals("1910"))
					cfop.setIiOuNn(p.getTotal() - p.getBaseIcms());
				else
					cfop.setIiOuNn(0d);
				// Keyed by the entry's code, which is the product's CFOP, so later lines with the
				// same code find this entry.
				cfopsMap.put(cfop.getCodigo(), cfop);
			}
		});
		// Returns a fresh list of fresh entries on each call, in HashMap iteration order rather
		// than product order; changing it does not affect this purchase.
		return new ArrayList<>(cfopsMap.values());
	}

	/**
	 * Non-static inner class, so every instance is tied to the Compras that created it. Equality
	 * combines that enclosing purchase, compared by its four identifier fields, with codigo; the
	 * summed amounts are ignored.
	 */
	public class CfopNota {
		private String codigo;

		private Double valorContabil;

		private Double baseCalculo;

		private Double impostoCred;

		private Double iiOuNn;

		private Double outras;
		
		/**
		 * Fields still null are left out of the object by put, so a consumer must handle missing
		 * amount keys.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("codigo", this.codigo);
			json.put("valorContabil", this.valorContabil);
			json.put("baseCalculo", this.baseCalculo);
			json.put("impostoCred", this.impostoCred);
			json.put("iiOuNn", this.iiOuNn);
			json.put("outras", this.outras);
			return json;
		}

		/**
		 * Mixes the enclosing purchase's hash with the code's hash, matching the two things equals
		 * compares; a null code contributes 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((this.codigo == null) ? 0 : this.codigo.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final CfopNota other = (CfopNota) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (this.codigo == null) {
				if (other.codigo != null)
					return false;
			} else if (!this.codigo.equals(other.codigo))
				return false;
			return true;
		}

		/**
		 * Gives equals and hashCode access to the enclosing instance; other.getOuterType() reaches
		 * the other entry's purchase the same way.
		 */
		private Compras getOuterType() {
			return Compras.this;
		}

		public String getCodigo() {
			return this.codigo;
		}

		public void setCodigo(final String codigo) {
			this.codigo = codigo;
		}

		public Double getValorContabil() {
			return valorContabil;
		}

		public void setValorContabil(final Double valorContabil) {
			this.valorContabil = valorContabil;
		}

		public Double getBaseCalculo() {
			return baseCalculo;
		}

		public void setBaseCalculo(final Double baseCalculo) {
			this.baseCalculo = baseCalculo;
		}

		public Double getImpostoCred() {
			return impostoCred;
		}

		public void setImpostoCred(final Double impostoCred) {
			this.impostoCred = impostoCred;
		}

		public Double getIiOuNn() {
			return iiOuNn;
		}

		public void setIiOuNn(final Double iiOuNn) {
			this.iiOuNn = iiOuNn;
		}

		public Double getOutras() {
			return outras;
		}

		public void setOutras(final Double outras) {
			this.outras = outras;
		}
	}

	public Integer getnReg() {
		return nReg;
	}

	public void setnReg(Integer nReg) {
		this.nReg = nReg;
	}

	public Integer getnCompra() {
		return nCompra;
	}

	public void setnCompra(Integer nCompra) {
		this.nCompra = nCompra;
	}

	public Integer getnNota() {
		return nNota;
	}

	public void setnNota(Integer nNota) {
		this.nNota = nNota;
	}

	public Integer getCodFornec() {
		return codFornec;
	}

	public void setCodFornec(Integer codFornec) {
		this.codFornec = codFornec;
	}

	public Date getDataLan() {
		return dataLan;
	}

	public void setDataLan(Date dataLan) {
		this.dataLan = dataLan;
	}

	public Date getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(Date dataStatus) {
		this.dataStatus = dataStatus;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataRecto() {
		return dataRecto;
	}

	public void setDataRecto(Date dataRecto) {
		this.dataRecto = dataRecto;
	}

	public Double getTotalBaseIcms() {
		return totalBaseIcms;
	}

	public void setTotalBaseIcms(Double totalBaseIcms) {
		this.totalBaseIcms = totalBaseIcms;
	}

	public Double getTotalValorIcms() {
		return totalValorIcms;
	}

	public void setTotalValorIcms(Double totalValorIcms) {
		this.totalValorIcms = totalValorIcms;
	}

	public Double getTotalFrete() {
		return totalFrete;
	}

	public void setTotalFrete(Double totalFrete) {
		this.totalFrete = totalFrete;
	}

	public Double getTotalSeguro() {
		return totalSeguro;
	}

	public void setTotalSeguro(Double totalSeguro) {
		this.totalSeguro = totalSeguro;
	}

	public Double getTotalDespAcess() {
		return totalDespAcess;
	}

	public void setTotalDespAcess(Double totalDespAcess) {
		this.totalDespAcess = totalDespAcess;
	}

	public Double getTotalIcmsSSub() {
		return totalIcmsSSub;
	}

	public void setTotalIcmsSSub(Double totalIcmsSSub) {
		this.totalIcmsSSub = totalIcmsSSub;
	}

	public Double getTotalIpi() {
		return totalIpi;
	}

	public void setTotalIpi(Double totalIpi) {
		this.totalIpi = totalIpi;
	}

	public Double getTotalProdutos() {
		return totalProdutos;
	}

	public void setTotalProdutos(Double totalProdutos) {
		this.totalProdutos = totalProdutos;
	}

	public Double getTotalNota() {
		return totalNota;
	}

	public void setTotalNota(Double totalNota) {
		this.totalNota = totalNota;
	}

	public Double getTotalComparacao() {
		return totalComparacao;
	}

	public void setTotalComparacao(Double totalComparacao) {
		this.totalComparacao = totalComparacao;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getNomeFornec() {
		return nomeFornec;
	}

	public void setNomeFornec(String nomeFornec) {
		this.nomeFornec = nomeFornec;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public Double getTotalDesconto() {
		return totalDesconto;
	}

	public void setTotalDesconto(Double totalDesconto) {
		this.totalDesconto = totalDesconto;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getMovimentacao() {
		return movimentacao;
	}

	public void setMovimentacao(String movimentacao) {
		this.movimentacao = movimentacao;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Double getTotalIsento() {
		return totalIsento;
	}

	public void setTotalIsento(Double totalIsento) {
		this.totalIsento = totalIsento;
	}

	public Double getTotalOutros() {
		return totalOutros;
	}

	public void setTotalOutros(Double totalOutros) {
		this.totalOutros = totalOutros;
	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

	public Date getDataConferencia() {
		return dataConferencia;
	}

	public void setDataConferencia(Date dataConferencia) {
		this.dataConferencia = dataConferencia;
	}

	public String getHoraConferencia() {
		return horaConferencia;
	}

	public void setHoraConferencia(String horaConferencia) {
		this.horaConferencia = horaConferencia;
	}

	public Integer getStatusProtocolo() {
		return statusProtocolo;
	}

	public void setStatusProtocolo(Integer statusProtocolo) {
		this.statusProtocolo = statusProtocolo;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in toJson and
	 * getCfopsNota.
	 */
	public List<CompraProdutos> getProdutos() {
		return produtos;
	}

	/**
	 * Keeps the given reference rather than a copy; passing null makes toJson write an empty
	 * product array.
	 */
	public void setProdutos(List<CompraProdutos> produtos) {
		this.produtos = produtos;
	}

	public Integer getSimplesNacional() {
		return simplesNacional;
	}

	public void setSimplesNacional(Integer simplesNacional) {
		this.simplesNacional = simplesNacional;
	}

	/**
	 * Built from the same four fields as equals, each null counting as 0, so equal purchases
	 * always hash alike. These fields have public setters, so changing one while the object sits
	 * in a hash-based set or map leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.nCompra == null) ? 0 : this.nCompra.hashCode());
		result = prime * result + ((this.nLoja == null) ? 0 : this.nLoja.hashCode());
		result = prime * result + ((this.nNota == null) ? 0 : this.nNota.hashCode());
		result = prime * result + ((this.nReg == null) ? 0 : this.nReg.hashCode());
		return result;
	}

	/**
	 * The exact-class check means an instance of a subclass is never equal to a plain Compras.
	 * Each identifier is compared null-safely: both null counts as equal, one null does not.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Compras other = (Compras) obj;
		if (this.nCompra == null) {
			if (other.nCompra != null)
				return false;
		} else if (!this.nCompra.equals(other.nCompra))
			return false;
		if (this.nLoja == null) {
			if (other.nLoja != null)
				return false;
		} else if (!this.nLoja.equals(other.nLoja))
			return false;
		if (this.nNota == null) {
			if (other.nNota != null)
				return false;
		} else if (!this.nNota.equals(other.nNota))
			return false;
		if (this.nReg == null) {
			if (other.nReg != null)
				return false;
		} else if (!this.nReg.equals(other.nReg))
			return false;
		return true;
	}
}
