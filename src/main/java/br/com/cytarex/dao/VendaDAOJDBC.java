/*
 * Assembles sales (Venda) by merging payment rows read through relatoriofecLDAO with coupon item
 * records read through cupomDAO from each schema that GeneralUtils lists. Every public query
 * follows the same order: fetch payment rows, drop those matched by condicaoRemocaoRelatoriofecl,
 * and group the rest into sales by ECF number, CCF and COO. It then folds coupons into those sales
 * through adicionaItemNaVenda, creating item-only sales where no payment matched. Some queries
 * filter the merged map before its values are returned as a new list whose order follows the
 * HashMap and is unspecified.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.RelatoriofecL;
import br.com.cytarex.modelo.Venda;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

public class VendaDAOJDBC implements VendaDAO {
	private Connection conDB;
	private CupomDAO cupomDAO;
	private RelatoriofecLDAO relatoriofecLDAO;
	/**
	 * Shared removal rule applied to each payment list before grouping: a row goes when its cartao
	 * equals "dinheiro" ignoring case and its tipo1 is neither "98" nor "99". For example, cartao
	 * "DINHEIRO" with tipo1 "01" is removed, while "Dinheiro" with "98", or any other cartao, is
	 * kept.
	 */
	private Predicate<RelatoriofecL> condicaoRemocaoRelatoriofecl = new Predicate<RelatoriofecL>() {
		@Override
		public boolean test(RelatoriofecL r) {
			// getCartao must be non-null or removeIf throws; tipo1 is only read when the cartao
			// test passes, because && short-circuits.
			if (r.getCartao().equalsIgnoreCase("dinheiro") && !r.getTipo1().equals("98") && !r.getTipo1().equals("99")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * The two DAOs supply all data read by the queries below and are stored as given, without null
	 * checks.
	 */
	public VendaDAOJDBC(Connection conDB, CupomDAO cupomDAO, RelatoriofecLDAO relatoriofecLDAO) {
		this.conDB = conDB;
		this.cupomDAO = cupomDAO;
		this.relatoriofecLDAO = relatoriofecLDAO;
	}

	/**
	 * Single-day variant: the same date is passed as both bounds when listing schemas, and
	 * cupomDAO.listaPorData is asked for that day's coupons in each schema.
	 */
	@Override
	public List<Venda> listaPorDataELoja(Date data, int nLoja) throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorDataELoja(data, nLoja);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		// The grouping map lives only for this call, so every Key in it shares the same enclosing
		// instance and equality rests on ECF number, CCF and COO.
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			// The first payment row seen for a key supplies the sale's identity and operator, and
			// later rows with that key only add payments; both lists start empty so
			// adicionaItemNaVenda can append items later.
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			// put also runs for sales already in the map, which changes nothing because the same
			// object is stored under an equal key.
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(data, data, nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorData(data, schema));
		}
		
		schemas.clear();
		
		// Items are merged only after all payments are grouped; merged first, a coupon would
		// create an item-only sale whose empty operator the payment loop would then never replace.
		itens.forEach(i -> adicionaItemNaVenda(vendas, i));

		itens.clear();
		
		// Returns a new list of the map's values, which is empty rather than null when neither
		// source returned anything.
		return new ArrayList<>(vendas.values());
	}
	
	/**
	 * Period variant limited to discounted sales: payments come from
	 * listaNaoCandeladosPorPeriodoELoja and items from listaPorPeriodoApenasComDescontos, and the
	 * merged sales are filtered afterwards.
	 */
	@Override
	public List<Venda> listaComDescontoPorPeriodoELoja(Date dataInicial, Date dataFinal, int nLoja)
			throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaNaoCandeladosPorPeriodoELoja(dataInicial, dataFinal, nLoja);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorPeriodoApenasComDescontos(dataInicial, dataFinal, schema));
		}
		
		schemas.clear();
		
		itens.forEach(i -> adicionaItemNaVenda(vendas, i));
		
		itens.clear();
		
		// Removes, through the values view so the map itself shrinks, each sale with no item whose
		// getTotalDesconto is above zero; payment-only sales have no items and go too, as does a
		// sale whose items all show 0.
		vendas.values().removeIf(v -> {
			if (v.getItens().stream().filter(z -> z.getTotalDesconto() > 0).count() <= 0) {
				return true;
			}
			
			return false;
		});
		
		return new ArrayList<>(vendas.values());
	}

	/**
	 * Reuses listaPorPeriodoELoja and keeps only sales holding at least one item whose barcode
	 * equals codigoBarra exactly (case-sensitive). A sale with items coded A and B is kept for "B"
	 * and dropped for "C"; payment-only sales are always dropped, having no items.
	 */
	@Override
	public List<Venda> listaPorPeriodoLojaEComItem(Date dataInicial, Date dataFinal, int nLoja, String codigoBarra)
		throws DAOException {
		
		List<Venda> vendas = listaPorPeriodoELoja(dataInicial, dataFinal, nLoja);
		
		vendas.removeIf(v -> {
			// getCodigoBarra is dereferenced for each item, so an item with a null barcode makes
			// this throw NullPointerException.
			if (v.getItens().stream().filter(zi -> zi.getCodigoBarra().equals(codigoBarra)).count() < 1) {
				return true;
			}
			
			return false;
		});
		
		return vendas;
	}
	
	/**
	 * General period query: coupons come from cupomDAO.listaPorPeriodo in each schema listed for
	 * the period and store, and item-only sales stay in the result.
	 */
	@Override
	public List<Venda> listaPorPeriodoELoja(Date dataInicial, Date dataFinal, int nLoja) throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorPeriodoELoja(dataInicial, dataFinal, nLoja);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorPeriodo(dataInicial, dataFinal, schema));
		}
		
		schemas.clear();
		
		itens.forEach(i -> adicionaItemNaVenda(vendas, i));

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}

	/**
	 * Looks up one sale by ECF number, CCF and COO; the result is a list because grouping uses
	 * each row's own identifiers, and it is empty when nothing matches.
	 */
	@Override
	public List<Venda> listaPorLojaNecfCcfECoo(int nLoja, int nEcf, int ccf, int coo) throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorLojaNecfCcfECoo(nLoja, nEcf, ccf, coo);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		// The schema list here depends on the store only, since this query carries no period.
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorLoja(nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorEcfCcfECoo(nEcf, ccf, coo, schema));
		}
		
		schemas.clear();

		itens.forEach(i -> adicionaItemNaVenda(vendas, i));

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}

	/**
	 * Like listaPorLojaNecfCcfECoo without the CCF filter, so rows sharing ECF number and COO but
	 * differing in CCF become separate sales.
	 */
	@Override
	public List<Venda> listaPorLojaNecfECoo(int nLoja, int nEcf, int coo) throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorLojaNecfECoo(nLoja, nEcf, coo);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorLoja(nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorEcfECoo(nEcf, coo, schema));
		}
		
		schemas.clear();

		itens.forEach(i -> adicionaItemNaVenda(vendas, i));

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}

	/**
	 * Both sources receive the same ECF number and COO filters, and the schema list comes from the
	 * period and store.
	 */
	@Override
	public List<Venda> listaPorPeriodoLojaNecfECoo(Date dataInicial, Date dataFinal, int nLoja, int nEcf, int coo)
			throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorPeriodoLojaNecfECoo(dataInicial, dataFinal, nLoja, nEcf, coo);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorPeriodoEcfECoo(dataInicial, dataFinal, nEcf, coo, schema));
		}
		
		schemas.clear();

		itens.forEach(i -> adicionaItemNaVenda(vendas, i));

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}

	/**
	 * Period plus COO over every ECF: sales with the same COO on different ECFs stay apart because
	 * the ECF number is part of Key.
	 */
	@Override
	public List<Venda> listaPorPeriodoLojaECoo(Date dataInicial, Date dataFinal, int nLoja, int coo)
			throws DAOException {
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorPeriodoLojaECoo(dataInicial, dataFinal, nLoja, coo);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorPeriodoECoo(dataInicial, dataFinal, coo, schema));
		}
		
		schemas.clear();

		itens.forEach(i -> adicionaItemNaVenda(vendas, i));

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}
	
	/**
	 * The operator filter reaches only the payment query, so the emptiness check after the merge
	 * is what keeps this result tied to the operator.
	 */
	@Override
	public List<Venda> listaPorPeriodoEcfOperadorELoja(Date dataInicial, Date dataFinal, int ecf,
			String nomeOperadorCaixa, int nLoja) throws DAOException {
		
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorPeriodoEcfOperadorELoja(dataInicial, dataFinal, ecf, nomeOperadorCaixa, nLoja);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			// Items are filtered by ECF only, not by operator, so item-only sales are dropped
			// after the merge, since their operator is unknown.
			itens.addAll(cupomDAO.listaPorPeriodoEEcf(dataInicial, dataFinal, ecf, schema));
		}
		
		schemas.clear();
		
		itens.forEach(i -> adicionaItemNaVenda(vendas, i));
		// Must run after the merge: sales still without payments were created from coupons alone
		// and carry an empty operator.
		vendas.values().removeIf(v -> v.getPagamentos().isEmpty());

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}
	
	/**
	 * Period and ECF: unlike the operator variants, item-only sales are kept in the result.
	 */
	@Override
	public List<Venda> listaPorPeriodoEcfELoja(Date dataInicial, Date dataFinal, int ecf, int nLoja)
		throws DAOException {
		
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorPeriodoEcfELoja(dataInicial, dataFinal, ecf, nLoja);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			itens.addAll(cupomDAO.listaPorPeriodoEEcf(dataInicial, dataFinal, ecf, schema));
		}
		
		schemas.clear();
		
		itens.forEach(i -> adicionaItemNaVenda(vendas, i));
		
		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}

	/**
	 * Coupons for the whole period are loaded for every ECF and merged before payment-less sales
	 * are discarded.
	 */
	@Override
	public List<Venda> listaPorPeriodoOperadorELoja(Date dataInicial, Date dataFinal, String nomeOperadorCaixa,
			int nLoja) throws DAOException {
		
		List<RelatoriofecL> relfecs = relatoriofecLDAO.listaPorPeriodoOperadorELoja(dataInicial, dataFinal, nomeOperadorCaixa, nLoja);
		relfecs.removeIf(condicaoRemocaoRelatoriofecl);
		
		HashMap<Key, Venda> vendas = new HashMap<>();
		
		relfecs.forEach(r -> {
			Key key = new Key(r.getnEcf(), r.getCcf(), r.getCoo());
			Venda venda = vendas.get(key);
			
			if (venda == null) {
				venda = new Venda();
				venda.setNecf(r.getnEcf());
				venda.setCcf(r.getCcf());
				venda.setCoo(r.getCoo());
				venda.setOperador(r.getOperador());
				venda.setPagamentos(new ArrayList<>());
				venda.setItens(new ArrayList<>());
			}
			
			venda.getPagamentos().add(r);
			vendas.put(key, venda);
		});
		
		relfecs.clear();
		
		List<Cupom> itens = new ArrayList<>();
		List<String> schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		
		for (String schema : schemas) {
			// Items are not filtered by operator, so item-only sales are dropped after the merge,
			// since their operator is unknown.
			itens.addAll(cupomDAO.listaPorPeriodo(dataInicial, dataFinal, schema));
		}
		
		schemas.clear();
		
		itens.forEach(i -> adicionaItemNaVenda(vendas, i));
		// Any coupon whose key matched no payment of this operator became a payment-less sale and
		// is removed here.
		vendas.values().removeIf(v -> v.getPagamentos().isEmpty());

		itens.clear();
		
		return new ArrayList<>(vendas.values());
	}
	
	/**
	 * Merges one coupon into the grouping map: if a sale with the same ECF number, CCF and COO
	 * exists, all the coupon's items are appended to it. Otherwise a new sale is built with no
	 * payments, an empty operator and the coupon's items, then put in the map so a later coupon
	 * with the same key appends to it; two coupons sharing a key therefore yield one sale holding
	 * both item sets.
	 */
	private void adicionaItemNaVenda(HashMap<Key, Venda> vendas, Cupom i) {
		Key key = new Key(i.getNecf(), i.getCcf(), i.getCoo());
		Venda venda = vendas.get(key);
		
		if (venda != null) {
			venda.getItens().addAll(i.getItens());
		} else {
			venda = new Venda();
			venda.setCcf(i.getCcf());
			venda.setCoo(i.getCoo());
			venda.setNecf(i.getNecf());
			venda.setOperador("");
			venda.setPagamentos(new ArrayList<>());
			venda.setItens(i.getItens());
			
			vendas.put(key, venda);
		}
	}
	
	/**
	 * Grouping identity for a sale: ECF number, CCF and COO. As an inner class it also involves
	 * the enclosing DAO in equals and hashCode, so keys made by different DAO instances never
	 * compare equal.
	 */
	private class Key {
		private int necf;
		private int ccf;
		private int coo;
		
		public Key(int necf, int ccf, int coo) {
			this.necf = necf;
			this.ccf = ccf;
			this.coo = coo;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// With outer hash h and necf 1, ccf 2, coo 3 the steps give 31 + h, 963 + 31h, 29856 +
			// 961h and finally 925537 + 29791h, wrapping on int overflow.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ccf;
			result = prime * result + coo;
			result = prime * result + necf;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison rather than instanceof, so only Key instances can compare
			// equal.
			if (getClass() != obj.getClass())
				return false;
			Key other = (Key) obj;
			// VendaDAOJDBC does not override equals, so this compares the enclosing instances by
			// identity.
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (ccf != other.ccf)
				return false;
			if (coo != other.coo)
				return false;
			if (necf != other.necf)
				return false;
			return true;
		}

		/**
		 * Gives hashCode and equals access to the enclosing instance.
		 */
		private VendaDAOJDBC getOuterType() {
			return VendaDAOJDBC.this;
		}
	}
}
