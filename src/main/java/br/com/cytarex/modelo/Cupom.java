/*
 * Value object for a fiscal coupon and its item lines. Equality and hashing depend only on nLoja,
 * necf, ccf and coo, so the class can key maps and sets that group items into coupons.
 */
package br.com.cytarex.modelo;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Cupom fiscal de uma loja: os itens de zcupomitens com o mesmo nLoja, necf, ccf e coo. Dois cupons
 * são iguais quando esses quatro números são iguais.
 */
public class Cupom {

	private Integer nLoja;
	private Integer necf;
	private Integer ccf;
	private Integer coo;
	private Date data;
	private String hora;
	/**
	 * Not part of equality, so two coupons with different item lists but the same four numbers
	 * compare equal.
	 */
	private List<ZCupomItem> itens;

	public Cupom() {

	}

	public Integer getnLoja() {
		return nLoja;
	}

	public void setnLoja(Integer nLoja) {
		this.nLoja = nLoja;
	}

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

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public List<ZCupomItem> getItens() {
		return itens;
	}

	public void setItens(List<ZCupomItem> itens) {
		this.itens = itens;
	}

	/**
	 * Built from the same four fields as equals, so equal coupons hash alike. Changing those
	 * fields after inserting a coupon into a HashSet or HashMap makes it unfindable.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(nLoja, necf, ccf, coo);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing classes exactly means an instance of a subclass is never equal to a plain
		// Cupom.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Cupom other = (Cupom) obj;
		// Objects.equals treats two null numbers as equal, so coupons with the same missing fields
		// match.
		return Objects.equals(nLoja, other.nLoja) && Objects.equals(necf, other.necf)
				&& Objects.equals(ccf, other.ccf) && Objects.equals(coo, other.coo);
	}
}
