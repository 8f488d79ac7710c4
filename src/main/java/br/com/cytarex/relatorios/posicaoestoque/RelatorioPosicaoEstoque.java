/*
 * Holds the inputs of a stock position report for one store and turns them, with aggregates, into
 * a single JSON object. The list of ItemPosicao is the shared state: every total getter streams it
 * again, splitting items by whether they carry a balance record (participouBalanco) and by the
 * sign of qtdEstoque. Items outside the balance are valued from unit cost and price times stock
 * quantity, while items in the balance are valued from the totals stored on them from the balance.
 * toJson reads every field and calls the getters, so itens and data must be set first.
 */
package br.com.cytarex.relatorios.posicaoestoque;

import br.com.cytarex.modelo.Balanco;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatorioPosicaoEstoque {
	private SefContribuinte loja;
	/**
	 * Only echoed into the JSON here; nothing in this class filters itens by this value or by
	 * tipoBalanco.
	 */
	private TIPO_POSICAO tipoPosicao;
	private TIPO_BALANCO tipoBalanco;
	/**
	 * Source of every count and sum below; the list reference is kept as given, so later changes
	 * to the caller's list show up in the next getter or toJson call.
	 */
	private List<ItemPosicao> itens;
	private Balanco ultimoBalanco;
	private LocalDate data;
	/**
	 * Optional; item and fornecedor are written to JSON only when present.
	 */
	private Item item;
	private Fornecedor fornecedor;

	public enum TIPO_BALANCO {
		PARTICIPOU, NAO_PARTICIPOU, TODOS
	}

	/**
	 * Mirrors the three quantity buckets used below: above zero, below zero and exactly zero.
	 */
	public enum TIPO_POSICAO {
		ESTOQUE_POSITIVO, ESTOQUE_NEGATIVO, ESTOQUE_ZERADO, TODOS
	}

	/**
	 * The same formatter is used for the report date and passed to the last balance, so both dates
	 * come out in one pattern.
	 */
	public JSONObject toJson(final DateTimeFormatter formatter) throws JSONException {
		final JSONObject json = new JSONObject();
		// With org.json, putting a null value removes the key, so an absent loja, ultimoBalanco,
		// item or fornecedor leaves no key at all in the output.
		json.put("loja", this.loja != null ? this.loja.toJson() : null);
		json.put("tipoPosicao", this.tipoPosicao);
		json.put("tipoBalanco", this.tipoBalanco);
		json.put("ultimoBalanco", this.ultimoBalanco != null ? this.ultimoBalanco.toJson(formatter) : null);
		// The array is created even when there are no items, so "itens" is written as an empty
		// array rather than being left out.
		JSONArray itensJson = new JSONArray();
		if (itens != null)
			for (ItemPosicao item : itens)
				itensJson.put(item.toJson());
		json.put("itens", itensJson);
		// data is formatted without a null check, so it has to be set before this call.
		json.put("data", this.data.format(formatter));
		json.put("item", this.item != null ? this.item.toJson() : null);
		json.put("fornecedor", this.fornecedor != null ? this.fornecedor.toJson() : null);
		json.put("totalItens", itens.size());
		// The three filters split items by qtdEstoque; -0.0 counts as zeroed because -0.0 == 0 is
		// true in Java.
		json.put("totalItensEstoquePositivo", itens.stream().filter(item -> item.getQtdEstoque() > 0).count());
		json.put("totalItensEstoqueNegativo", itens.stream().filter(item -> item.getQtdEstoque() < 0).count());
		json.put("totalItensEstoqueZerado", itens.stream().filter(item -> item.getQtdEstoque() == 0).count());
		// Totals over all items use stock-based values: an item with qtdEstoque 5, custoUnitario 2
		// and precoUnitario 3 adds 10 to custoTotal, 15 to vendaTotal and 5 to lucroTotal.
		json.put("custoTotal", itens.stream().mapToDouble(ItemPosicao::getCustoTotalEstoque).sum());
		json.put("vendaTotal", itens.stream().mapToDouble(ItemPosicao::getVendaTotalEstoque).sum());
		json.put("lucroTotal", itens.stream().mapToDouble(ItemPosicao::getLucroTotalEstoque).sum());
		// The non-participant block reports counts and stock-based sums, while the participant
		// block below reports counts and balance-based sums for each quantity bucket.
		json.put("totalItensNaoParticiparamBalanco", this.getTotalItensNaoParticiparamBalanco());
		json.put("custoTotalItensNaoParticiparamBalanco", this.getCustoTotalItensNaoParticiparamBalanco());
		json.put("vendaTotalItensNaoParticiparamBalanco", this.getVendaTotalItensNaoParticiparamBalanco());
		json.put("lucroTotalItensNaoParticiparamBalanco", this.getLucroTotalItensNaoParticiparamBalanco());
		json.put("totalItensPositivosNaoParticiparamBalanco", this.getTotalItensPositivosNaoParticiparamBalanco());
		json.put("totalItensNegativosNaoParticiparamBalanco", this.getTotalItensNegativosNaoParticiparamBalanco());
		json.put("totalItensZeradosNaoParticiparamBalanco", this.getTotalItensZeradosNaoParticiparamBalanco());
		json.put("totalItensParticiparamBalanco", this.getTotalItensParticiparamBalanco());
		json.put("custoTotalItensParticiparamBalanco", this.getCustoTotalItensParticiparamBalanco());
		json.put("vendaTotalItensParticiparamBalanco", this.getVendaTotalItensParticiparamBalanco());
		json.put("lucroTotalItensParticiparamBalanco", this.getLucroTotalItensParticiparamBalanco());
		json.put("totalItensPositivosParticiparamBalanco", this.getTotalItensPositivosParticiparamBalanco());
		json.put("custoTotalItensPositivosParticiparamBalanco", this.getCustoTotalItensPositivosParticiparamBalanco());
		json.put("vendaTotalItensPositivosParticiparamBalanco", this.getVendaTotalItensPositivosParticiparamBalanco());
		json.put("lucroTotalItensPositivosParticiparamBalanco", this.getLucroTotalItensPositivosParticiparamBalanco());
		json.put("totalItensNegativosParticiparamBalanco", this.getTotalItensNegativosParticiparamBalanco());
		json.put("custoTotalItensNegativosParticiparamBalanco", this.getCustoTotalItensNegativosParticiparamBalanco());
		json.put("vendaTotalItensNegativosParticiparamBalanco", this.getVendaTotalItensNegativosParticiparamBalanco());
		json.put("lucroTotalItensNegativosParticiparamBalanco", this.getLucroTotalItensNegativosParticiparamBalanco());
		json.put("totalItensZeradosParticiparamBalanco", this.getTotalItensZeradosParticiparamBalanco());
		json.put("custoTotalItensZeradosParticiparamBalanco", this.getCustoTotalItensZeradosParticiparamBalanco());
		json.put("vendaTotalItensZeradosParticiparamBalanco", this.getVendaTotalItensZeradosParticiparamBalanco());
		json.put("lucroTotalItensZeradosParticiparamBalanco", this.getLucroTotalItensZeradosParticiparamBalanco());
		return json;
	}

	/**
	 * Counts items whose nRegBalancoProduto is null; the result plus
	 * getTotalItensParticiparamBalanco always equals the list size.
	 */
	public long getTotalItensNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco()).count();
	}

	/**
	 * Non-participants have no balance totals, so cost is computed as custoUnitario times
	 * qtdEstoque per item.
	 */
	public double getCustoTotalItensNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco()).mapToDouble(ItemPosicao::getCustoTotalEstoque).sum();
	}

	public double getVendaTotalItensNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco()).mapToDouble(ItemPosicao::getVendaTotalEstoque).sum();
	}

	public double getLucroTotalItensNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco()).mapToDouble(ItemPosicao::getLucroTotalEstoque).sum();
	}

	/**
	 * The sign test uses qtdEstoque, the current stock, not the counted quantity from the balance.
	 */
	public long getTotalItensPositivosNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco() && item.getQtdEstoque() > 0).count();
	}

	public long getTotalItensNegativosNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco() && item.getQtdEstoque() < 0).count();
	}

	public long getTotalItensZeradosNaoParticiparamBalanco() {
		return this.itens.stream().filter(item -> !item.participouBalanco() && item.getQtdEstoque() == 0).count();
	}

	/**
	 * Counts items that have a balance record number, whatever their quantity.
	 */
	public long getTotalItensParticiparamBalanco() {
		return this.itens.stream().filter(ItemPosicao::participouBalanco).count();
	}

	/**
	 * Sums the stored custoTotalBalanco rather than unit cost times stock; the Double is unboxed,
	 * so each participating item needs this value set.
	 */
	public double getCustoTotalItensParticiparamBalanco() {
		return this.itens.stream().filter(ItemPosicao::participouBalanco).mapToDouble(ItemPosicao::getCustoTotalBalanco).sum();
	}

	public double getVendaTotalItensParticiparamBalanco() {
		return this.itens.stream().filter(ItemPosicao::participouBalanco).mapToDouble(ItemPosicao::getVendaTotalBalanco).sum();
	}

	public double getLucroTotalItensParticiparamBalanco() {
		return this.itens.stream().filter(ItemPosicao::participouBalanco).mapToDouble(ItemPosicao::getLucroTotalBalanco).sum();
	}

	/**
	 * Participation decides which totals are summed, but the bucket is still chosen by qtdEstoque,
	 * so an item counted at 4 in the balance with stock now at -1 lands in the negative bucket.
	 */
	public long getTotalItensPositivosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() > 0).count();
	}

	/**
	 * Same filter as the count above, summing the stored balance cost of those items.
	 */
	public double getCustoTotalItensPositivosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() > 0).mapToDouble(ItemPosicao::getCustoTotalBalanco).sum();
	}

	public double getVendaTotalItensPositivosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() > 0).mapToDouble(ItemPosicao::getVendaTotalBalanco).sum();
	}

	public double getLucroTotalItensPositivosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() > 0).mapToDouble(ItemPosicao::getLucroTotalBalanco).sum();
	}

	/**
	 * Participating items whose current stock is below zero.
	 */
	public long getTotalItensNegativosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() < 0).count();
	}

	public double getCustoTotalItensNegativosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() < 0).mapToDouble(ItemPosicao::getCustoTotalBalanco).sum();
	}

	public double getVendaTotalItensNegativosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() < 0).mapToDouble(ItemPosicao::getVendaTotalBalanco).sum();
	}

	public double getLucroTotalItensNegativosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() < 0).mapToDouble(ItemPosicao::getLucroTotalBalanco).sum();
	}

	/**
	 * Participating items whose current stock equals zero exactly.
	 */
	public long getTotalItensZeradosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() == 0).count();
	}

	public double getCustoTotalItensZeradosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() == 0).mapToDouble(ItemPosicao::getCustoTotalBalanco).sum();
	}

	public double getVendaTotalItensZeradosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() == 0).mapToDouble(ItemPosicao::getVendaTotalBalanco).sum();
	}

	public double getLucroTotalItensZeradosParticiparamBalanco() {
		return this.itens.stream().filter(item -> item.participouBalanco() && item.getQtdEstoque() == 0).mapToDouble(ItemPosicao::getLucroTotalBalanco).sum();
	}

	/**
	 * Convenience totals not used by toJson, which computes its own counts inline.
	 */
	public int getTotalItens() {
		return this.itens.size();
	}

	/**
	 * The long count is narrowed to int; this matches getTotalItens, which also returns the list
	 * size as int.
	 */
	public int getTotalItensPositivos() {
		return (int) this.itens.stream().filter(item -> item.getQtdEstoque() > 0).count();
	}

	public int getTotalItensNegativos() {
		return (int) this.itens.stream().filter(item -> item.getQtdEstoque() < 0).count();
	}

	public int getTotalItensZerados() {
		return (int) this.itens.stream().filter(item -> item.getQtdEstoque() == 0).count();
	}

	/**
	 * @return the loja
	 */
	public SefContribuinte getLoja() {
		return loja;
	}

	/**
	 * @param loja
	 *            the loja to set
	 */
	public void setLoja(SefContribuinte loja) {
		this.loja = loja;
	}

	/**
	 * @return the tipoPosicao
	 */
	public TIPO_POSICAO getTipoPosicao() {
		return tipoPosicao;
	}

	/**
	 * @param tipoPosicao
	 *            the tipoPosicao to set
	 */
	public void setTipoPosicao(TIPO_POSICAO tipoPosicao) {
		this.tipoPosicao = tipoPosicao;
	}

	/**
	 * @return the tipoBalanco
	 */
	public TIPO_BALANCO getTipoBalanco() {
		return tipoBalanco;
	}

	/**
	 * @param tipoBalanco the tipoBalanco to set
	 */
	public void setTipoBalanco(TIPO_BALANCO tipoBalanco) {
		this.tipoBalanco = tipoBalanco;
	}

	/**
	 * @return the itens
	 */
	public List<ItemPosicao> getItens() {
		return itens;
	}

	/**
	 * @param itens
	 *            the itens to set
	 */
	public void setItens(List<ItemPosicao> itens) {
		// Must be called before toJson or any total getter, since they stream this list directly.
		this.itens = itens;
	}

	/**
	 * @return the ultimoBalanco
	 */
	public Balanco getUltimoBalanco() {
		return ultimoBalanco;
	}

	/**
	 * @param ultimoBalanco the ultimoBalanco to set
	 */
	public void setUltimoBalanco(Balanco ultimoBalanco) {
		this.ultimoBalanco = ultimoBalanco;
	}

	/**
	 * @return the data
	 */
	public LocalDate getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(LocalDate data) {
		// Required before toJson, which formats this date with the given formatter.
		this.data = data;
	}

	/**
	 * @return the item
	 */
	public Item getItem() {
		return item;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * @return the fornecedor
	 */
	public Fornecedor getFornecedor() {
		return fornecedor;
	}

	/**
	 * @param fornecedor
	 *            the fornecedor to set
	 */
	public void setFornecedor(Fornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}
}
