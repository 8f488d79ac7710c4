/*
 * Holds the inputs and data for the item-registration report: the report date, the store numbers,
 * the items, sector filters, barcodes and eleven column flags. The JSON constructor reads every
 * key as optional, with defaults: null for the date and the sector texts, empty lists for stores
 * and items, and false for the flags. toJson writes the same keys back and requires a date.
 * PdfRelatorioCadastroDeItensRN reads the flags and lists through the getters to decide the
 * layout.
 */
package br.com.cytarex.relatorios.cadastro.itens;

import br.com.cytarex.modelo.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe usada para abstrair o relatório de cadastro de itens.
 */
public class RelatorioCadastroDeItens {
	/**
	 * Optional when reading JSON, but toJson refuses a null date.
	 */
	private Date data;
	/**
	 * The order of the store numbers sets both the header's store list and the order of the
	 * per-store price and margin columns.
	 */
	private LinkedList<Integer> nLojas;
	/**
	 * The PDF generator sorts this list in place by description.
	 */
	private ArrayList<Item> itens;
	private String setor;
	private String subSetor;
	/**
	 * Stays null when the JSON has no "codigosBarras" key.
	 */
	private String[] codigosBarras;
	private boolean mostraPrecoVenda;
	private boolean mostraMargemCadastro;
	private boolean mostraUltimoCusto;
	private boolean mostraAliquota;
	private boolean mostraCodigoNcm;
	private boolean mostraPisCofins;
	private boolean mostraBaseCreditoPis;
	private boolean mostraUnidadeComercial;
	private boolean mostraUnidadeEstoque;
	private boolean mostraIpi;
	private boolean mostraPercentualIpi;

	/**
	 * Leaves nLojas and itens null; they must be set before toJson or PDF generation, since both
	 * iterate them.
	 */
	public RelatorioCadastroDeItens() {
		super();
	}

	/**
	 * The same sdf pattern should be used for parsing here and for formatting in toJson, so the
	 * date survives a round trip.
	 */
	public RelatorioCadastroDeItens(JSONObject json, SimpleDateFormat sdf) throws JSONException, ParseException {
		super();
		// A date string that does not match the sdf pattern raises ParseException, and the object
		// is not built.
		setData(json.has("data") ? sdf.parse(json.getString("data")) : null);

		LinkedList<Integer> nLojas = new LinkedList<Integer>();
		// A missing key yields an empty list, never null, so the generator can iterate it without
		// a check.
		if (json.has("nLojas")) {
			JSONArray nLojasJson = json.getJSONArray("nLojas");
			int tamanho = nLojasJson.length();
			for (int i = 0; i < tamanho; i++) {
				// getInt raises JSONException for an element that cannot be read as an integer.
				nLojas.add(nLojasJson.getInt(i));
			}
		}
		setnLojas(nLojas);

		ArrayList<Item> itens = new ArrayList<Item>();
		if (json.has("itens")) {
			JSONArray itensJson = json.getJSONArray("itens");
			int tamanho = itensJson.length();
			for (int i = 0; i < tamanho; i++) {
				// Each element must be a JSON object; Item builds itself from it.
				itens.add(new Item(itensJson.getJSONObject(i)));
			}
		}
		setItens(itens);

		if (json.has("codigosBarras")) {
			JSONArray codsJson = json.getJSONArray("codigosBarras");
			int tamanho = codsJson.length();
			codigosBarras = new String[tamanho];
			for (int i = 0; i < tamanho; i++) {
				codigosBarras[i] = codsJson.getString(i);
			}
		}

		// With org.json, put with a null value removes the key, so a null setor is absent from
		// toJson output and reads back as null.
		setSetor(json.has("setor") ? json.getString("setor") : null);
		setSubSetor(json.has("subSetor") ? json.getString("subSetor") : null);
		// An absent flag means its columns are hidden; a value that getBoolean cannot read raises
		// JSONException.
		setMostraPrecoVenda(json.has("mostraPrecoVenda") ? json.getBoolean("mostraPrecoVenda") : false);
		setMostraMargemCadastro(json.has("mostraMargemCadastro") ? json.getBoolean("mostraMargemCadastro") : false);
		setMostraUltimoCusto(json.has("mostraUltimoCusto") ? json.getBoolean("mostraUltimoCusto") : false);
		setMostraAliquota(json.has("mostraAliquota") ? json.getBoolean("mostraAliquota") : false);
		setMostraCodigoNcm(json.has("mostraCodigoNcm") ? json.getBoolean("mostraCodigoNcm") : false);
		setMostraPisCofins(json.has("mostraPisCofins") ? json.getBoolean("mostraPisCofins") : false);
		setMostraBaseCreditoPis(json.has("mostraBaseCreditoPis") ? json.getBoolean("mostraBaseCreditoPis") : false);
		setMostraUnidadeComercial(json.has("mostraUnidadeComercial") ? json.getBoolean("mostraUnidadeComercial") : false);
		setMostraUnidadeEstoque(json.has("mostraUnidadeEstoque") ? json.getBoolean("mostraUnidadeEstoque") : false);
		setMostraIpi(json.has("mostraIpi") ? json.getBoolean("mostraIpi") : false);
		setMostraPercentualIpi(json.has("mostraPercentualIpi") ? json.getBoolean("mostraPercentualIpi") : false);
	}

	public JSONObject toJson(SimpleDateFormat sdf) throws JSONException {
		// Checked before anything is built, so a missing date yields no partial JSON.
		if (data == null)
			throw new IllegalArgumentException("A data do relatório de RelatorioCadastroDeItens não pode ser nula!");

		JSONObject relatorioCadastroDeItensJson = new JSONObject();
		relatorioCadastroDeItensJson.put("data", sdf.format(data));

		JSONArray nLojasJson = new JSONArray();
		// A null nLojas, possible after the no-argument constructor, throws NullPointerException
		// here.
		for (Integer nLoja : nLojas) {
			nLojasJson.put(nLoja);
		}
		relatorioCadastroDeItensJson.put("nLojas", nLojasJson);

		JSONArray itensJson = new JSONArray();
		for (Item item : itens) {
			itensJson.put(item.toJson());
		}
		relatorioCadastroDeItensJson.put("itens", itensJson);

		JSONArray codsJson = new JSONArray();
		// A null barcode array is written as an empty array, so after a round trip it comes back
		// as a length-0 array rather than null.
		if (codigosBarras != null)
			for (String codigo : codigosBarras) {
				codsJson.put(codigo);
			}
		relatorioCadastroDeItensJson.put("codigosBarras", codsJson);

		relatorioCadastroDeItensJson.put("setor", setor);
		relatorioCadastroDeItensJson.put("subSetor", subSetor);
		relatorioCadastroDeItensJson.put("mostraPrecoVenda", mostraPrecoVenda);
		relatorioCadastroDeItensJson.put("mostraMargemCadastro", mostraMargemCadastro);
		relatorioCadastroDeItensJson.put("mostraUltimoCusto", mostraUltimoCusto);
		relatorioCadastroDeItensJson.put("mostraAliquota", mostraAliquota);
		relatorioCadastroDeItensJson.put("mostraCodigoNcm", mostraCodigoNcm);
		relatorioCadastroDeItensJson.put("mostraPisCofins", mostraPisCofins);
		relatorioCadastroDeItensJson.put("mostraBaseCreditoPis", mostraBaseCreditoPis);
		relatorioCadastroDeItensJson.put("mostraUnidadeComercial", mostraUnidadeComercial);
		relatorioCadastroDeItensJson.put("mostraUnidadeEstoque", mostraUnidadeEstoque);
		relatorioCadastroDeItensJson.put("mostraIpi", mostraIpi);
		relatorioCadastroDeItensJson.put("mostraPercentualIpi", mostraPercentualIpi);

		return relatorioCadastroDeItensJson;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * Returns the live list; changes made by callers are visible in this report.
	 */
	public LinkedList<Integer> getnLojas() {
		return nLojas;
	}

	public void setnLojas(LinkedList<Integer> nLojas) {
		this.nLojas = nLojas;
	}

	/**
	 * Returns the live list, so the PDF generator's sort also reorders the items seen by any later
	 * toJson call.
	 */
	public ArrayList<Item> getItens() {
		return itens;
	}

	public void setItens(ArrayList<Item> itens) {
		this.itens = itens;
	}

	public String getSetor() {
		return setor;
	}

	public void setSetor(String setor) {
		this.setor = setor;
	}

	public String getSubSetor() {
		return subSetor;
	}

	public void setSubSetor(String subSetor) {
		this.subSetor = subSetor;
	}

	public boolean isMostraPrecoVenda() {
		return mostraPrecoVenda;
	}

	public void setMostraPrecoVenda(boolean mostraPrecoVenda) {
		this.mostraPrecoVenda = mostraPrecoVenda;
	}

	public boolean isMostraMargemCadastro() {
		return mostraMargemCadastro;
	}

	public void setMostraMargemCadastro(boolean mostraMargemCadastro) {
		this.mostraMargemCadastro = mostraMargemCadastro;
	}

	public boolean isMostraUltimoCusto() {
		return mostraUltimoCusto;
	}

	public void setMostraUltimoCusto(boolean mostraUltimoCusto) {
		this.mostraUltimoCusto = mostraUltimoCusto;
	}

	public boolean isMostraAliquota() {
		return mostraAliquota;
	}

	public void setMostraAliquota(boolean mostraAliquota) {
		this.mostraAliquota = mostraAliquota;
	}

	public boolean isMostraCodigoNcm() {
		return mostraCodigoNcm;
	}

	public void setMostraCodigoNcm(boolean mostraCodigoNcm) {
		this.mostraCodigoNcm = mostraCodigoNcm;
	}

	public boolean isMostraPisCofins() {
		return mostraPisCofins;
	}

	public void setMostraPisCofins(boolean mostraPisCofins) {
		this.mostraPisCofins = mostraPisCofins;
	}

	public boolean isMostraBaseCreditoPis() {
		return mostraBaseCreditoPis;
	}

	public void setMostraBaseCreditoPis(boolean mostraBaseCreditoPis) {
		this.mostraBaseCreditoPis = mostraBaseCreditoPis;
	}

	public void setMostraUnidadeComercial(boolean mostraUnidadeComercial) {
		this.mostraUnidadeComercial = mostraUnidadeComercial;
	}

	public boolean isMostraUnidadeComercial() {
		return mostraUnidadeComercial;
	}

	public void setMostraUnidadeEstoque(boolean mostraUnidadeEstoque) {
		this.mostraUnidadeEstoque = mostraUnidadeEstoque;
	}

	public boolean isMostraUnidadeEstoque() {
		return mostraUnidadeEstoque;
	}

	public boolean isMostraIpi() {
		return mostraIpi;
	}

	public void setMostraIpi(boolean mostraIpi) {
		this.mostraIpi = mostraIpi;
	}

	public boolean isMostraPercentualIpi() {
		return mostraPercentualIpi;
	}

	public void setMostraPercentualIpi(boolean mostraPercentualIpi) {
		this.mostraPercentualIpi = mostraPercentualIpi;
	}

	public String[] getCodigosBarras() {
		return codigosBarras;
	}

	public void setCodigosBarras(String[] codigosBarras) {
		this.codigosBarras = codigosBarras;
	}
}
