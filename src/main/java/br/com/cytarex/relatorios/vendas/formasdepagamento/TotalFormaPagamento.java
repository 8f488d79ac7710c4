package br.com.cytarex.relatorios.vendas.formasdepagamento;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Total vendido num mês por uma forma de pagamento (cartão) de um tipo (tipo1, o código da
 * finalizadora). Duas instâncias são iguais quando forma e tipo são iguais.
 */
public class TotalFormaPagamento {

	private String forma;
	private String tipo;
	private double totalVendas;

	public TotalFormaPagamento() {

	}

	/**
	 * Writes only the three fields, with no keys derived from them.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("forma", this.forma);
		json.put("tipo", this.tipo);
		json.put("totalVendas", this.totalVendas);
		return json;
	}

	public String getForma() {
		return forma;
	}

	public void setForma(String forma) {
		this.forma = forma;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public double getTotalVendas() {
		return totalVendas;
	}

	public void setTotalVendas(double totalVendas) {
		this.totalVendas = totalVendas;
	}

	/**
	 * Built from forma and tipo only, matching equals, so totalVendas can grow while the instance
	 * is a map key or set member. Changing forma or tipo after insertion breaks lookup.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(forma, tipo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TotalFormaPagamento other = (TotalFormaPagamento) obj;
		// Objects.equals makes two null formas, or two null tipos, count as equal.
		return Objects.equals(forma, other.forma) && Objects.equals(tipo, other.tipo);
	}
}
