package br.com.cytarex.modelo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uma venda (cupom) de uma loja, montada por VendaDAOJDBC: os pagamentos (relatoriofecl) e os itens
 * (zcupomitens) com o mesmo necf, ccf e coo. Os totais de itens vêm de valorTotal (cancelado: os
 * itens cancelados, ou todos quando a venda foi cancelada); os de pagamentos, de valor e troco.
 */
public class Venda {

	private int necf;
	private int ccf;
	private int coo;
	private String operador;
	private List<RelatoriofecL> pagamentos;
	private List<ZCupomItem> itens;

	public Venda() {

	}

	/**
	 * pagamentos and itens are always present, as empty arrays when the lists are null. Every
	 * total is recomputed from the lists on each call, and mapSts is passed to each item's toJson.
	 */
	public JSONObject toJson(SimpleDateFormat sdf, Map<String, St> mapSts) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("necf", this.necf);
		json.put("ccf", this.ccf);
		json.put("coo", this.coo);
		json.put("operador", this.operador);
		Date data = this.getData();
		json.put("data", data != null ? sdf.format(data) : null);
		json.put("cancelada", this.ehCancelada());
		JSONArray pagamentosJson = new JSONArray();
		if (this.pagamentos != null) {
			for (RelatoriofecL pagamento : this.pagamentos) {
				pagamentosJson.put(pagamento.toJson(sdf));
			}
		}
		json.put("pagamentos", pagamentosJson);
		JSONArray itensJson = new JSONArray();
		if (this.itens != null) {
			for (ZCupomItem item : this.itens) {
				itensJson.put(item.toJson(sdf, mapSts));
			}
		}
		json.put("itens", itensJson);
		json.put("troco", this.getTroco());
		json.put("trocoCancelado", this.getTrocoCancelado());
		json.put("totalPagamentoBruto", this.getTotalPagamentoBruto());
		json.put("totalPagamentoLiquido", this.getTotalPagamentoLiquido());
		json.put("totalPagamentoCancelado", this.getTotalPagamentoCancelado());
		json.put("totalBruto", this.getTotalBruto());
		json.put("totalLiquido", this.getTotalLiquido());
		json.put("totalCancelado", this.getTotalCancelado());
		return json;
	}

	/**
	 * Data e hora do primeiro pagamento; sem pagamentos, a data e a hora do primeiro item; null sem
	 * nenhum dos dois.
	 */
	public Date getData() {
		// Takes whatever the loader put first in the list, not necessarily the earliest date.
		if (this.pagamentos != null && !this.pagamentos.isEmpty()) {
			return this.pagamentos.get(0).getData();
		}
		if (this.itens != null && !this.itens.isEmpty()) {
			ZCupomItem item = this.itens.get(0);
			if (item.getData() == null) {
				return null;
			}
			try {
				// Joins the item's day with its hora text. For example, hora "14:05:30" gives that
				// day at 14:05:30.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(new SimpleDateFormat("yyyy-MM-dd").format(item.getData()) + " " + item.getHora());
			} catch (ParseException exception) {
				// If the joined text does not parse, the item's date is returned unchanged.
				return item.getData();
			}
		}
		return null;
	}

	/**
	 * Venda cancelada: tem pagamentos e todos estão cancelados.
	 */
	public boolean ehCancelada() {
		// The isEmpty check is needed because allMatch on an empty stream is true. Without it, a
		// sale with no payments would count as cancelled.
		return this.pagamentos != null && !this.pagamentos.isEmpty()
				&& this.pagamentos.stream().allMatch(RelatoriofecL::isCancelado);
	}

	/** Soma do valor total de todos os itens, cancelados ou não. */
	public double getTotalBruto() {
		return this.itens == null ? 0 : this.itens.stream().mapToDouble(ZCupomItem::getValorTotal).sum();
	}

	/** Total bruto dos itens se a venda foi cancelada; senão, o valor total dos itens cancelados. */
	public double getTotalCancelado() {
		// In a cancelled sale the whole gross total counts as cancelled, so items already flagged
		// are not added twice. For items 10 and 5 with the 5 cancelled, the result is 5 if the
		// sale stands and 15 if it was cancelled.
		if (this.ehCancelada()) {
			return this.getTotalBruto();
		}
		return this.itens == null ? 0 : this.itens.stream().filter(ZCupomItem::ehCancelado).mapToDouble(ZCupomItem::getValorTotal).sum();
	}

	public double getTotalLiquido() {
		// For items 10 and 5 with the 5 cancelled: 15 - 5 = 10. If the sale was cancelled: 15 - 15
		// = 0.
		return this.getTotalBruto() - this.getTotalCancelado();
	}

	/** Soma do valor de todos os pagamentos, cancelados ou não. */
	public double getTotalPagamentoBruto() {
		return this.pagamentos == null ? 0 : this.pagamentos.stream().mapToDouble(RelatoriofecL::getValor).sum();
	}

	public double getTotalPagamentoCancelado() {
		return this.pagamentos == null ? 0 : this.pagamentos.stream().filter(RelatoriofecL::isCancelado).mapToDouble(RelatoriofecL::getValor).sum();
	}

	public double getTotalPagamentoLiquido() {
		// Change is not subtracted: payments of 50 and 20 with the 20 cancelled give 70 - 20 = 50,
		// whatever the troco.
		return this.getTotalPagamentoBruto() - this.getTotalPagamentoCancelado();
	}

	/** Troco dos pagamentos não cancelados. */
	public double getTroco() {
		return this.pagamentos == null ? 0 : this.pagamentos.stream().filter(p -> !p.isCancelado()).mapToDouble(RelatoriofecL::getTroco).sum();
	}

	/** Troco dos pagamentos cancelados. */
	public double getTrocoCancelado() {
		return this.pagamentos == null ? 0 : this.pagamentos.stream().filter(RelatoriofecL::isCancelado).mapToDouble(RelatoriofecL::getTroco).sum();
	}

	public int getNecf() {
		return necf;
	}

	public void setNecf(int necf) {
		this.necf = necf;
	}

	public int getCcf() {
		return ccf;
	}

	public void setCcf(int ccf) {
		this.ccf = ccf;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public String getOperador() {
		return operador;
	}

	public void setOperador(String operador) {
		this.operador = operador;
	}

	public List<RelatoriofecL> getPagamentos() {
		return pagamentos;
	}

	public void setPagamentos(List<RelatoriofecL> pagamentos) {
		this.pagamentos = pagamentos;
	}

	public List<ZCupomItem> getItens() {
		return itens;
	}

	public void setItens(List<ZCupomItem> itens) {
		this.itens = itens;
	}
}
