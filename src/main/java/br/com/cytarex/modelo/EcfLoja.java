package br.com.cytarex.modelo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ECF (impressora fiscal) de uma loja, da tabela ecfloja da central; ecf é o número da ECF como texto.
 */
public class EcfLoja {

	private int nReg;
	private int nLoja;
	private String ecf;
	private String serie;
	private int arred;
	private int nPdv;
	private String modelo;

	public EcfLoja() {

	}

	/**
	 * ecf goes out as text, so leading zeros such as "002" are kept; a null ecf, serie or modelo
	 * is left out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nReg", this.nReg);
		json.put("nLoja", this.nLoja);
		json.put("ecf", this.ecf);
		json.put("serie", this.serie);
		json.put("arred", this.arred);
		json.put("nPdv", this.nPdv);
		json.put("modelo", this.modelo);
		return json;
	}

	/**
	 * O número da ECF, lido do texto de ecf (por exemplo "002" dá 2).
	 */
	public int getEcfComoNumero() {
		// Throws NullPointerException when ecf is null, and NumberFormatException when the trimmed
		// text is empty or not a number, for example "A1".
		return Integer.parseInt(this.ecf.trim());
	}

	public int getnReg() {
		return nReg;
	}

	public void setnReg(int nReg) {
		this.nReg = nReg;
	}

	public int getnLoja() {
		return nLoja;
	}

	public void setnLoja(int nLoja) {
		this.nLoja = nLoja;
	}

	public String getEcf() {
		return ecf;
	}

	public void setEcf(String ecf) {
		this.ecf = ecf;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public int getArred() {
		return arred;
	}

	public void setArred(int arred) {
		this.arred = arred;
	}

	public int getnPdv() {
		return nPdv;
	}

	public void setnPdv(int nPdv) {
		this.nPdv = nPdv;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
}
