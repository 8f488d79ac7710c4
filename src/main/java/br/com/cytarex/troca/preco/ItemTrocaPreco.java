package br.com.cytarex.troca.preco;

import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Item;

import java.util.Map;

/**
 * Item oferecido na troca de preço, com o custo do item em cada loja da sessão (nulo na loja sem
 * custo cadastrado).
 */
public class ItemTrocaPreco {

	private Item item;
	/**
	 * Keyed by store number. A store without a cost maps to null, and the map itself is null until
	 * set.
	 */
	private Map<Integer, CustoLoja> custosLojas;

	public ItemTrocaPreco() {

	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Map<Integer, CustoLoja> getCustosLojas() {
		return custosLojas;
	}

	public void setCustosLojas(Map<Integer, CustoLoja> custosLojas) {
		this.custosLojas = custosLojas;
	}
}
