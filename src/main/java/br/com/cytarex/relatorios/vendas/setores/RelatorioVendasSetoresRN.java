/*
 * Builds a sales report for one store over a date range, grouped in a four-level tree: group,
 * subgroup, brand, then items keyed by barcode. gera first builds the empty tree from the
 * registered groups, subgroups and brands. setaVendas then merges each non-cancelled sales row
 * into that tree, adding "NÃO CADASTRADO" branches when a row's codes are not registered. gera
 * then rolls totals up from the items, computes each node's share of its parent, and optionally
 * drops the item lists. All of these steps share one client connection and mutate the same map
 * tree in place.
 */
package br.com.cytarex.relatorios.vendas.setores;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CustoLojaDAO;
import br.com.cytarex.dao.CustoLojaDAOJDBC;
import br.com.cytarex.dao.GrupoDAO;
import br.com.cytarex.dao.GrupoDAOJDBC;
import br.com.cytarex.dao.GrupoMarcaDAO;
import br.com.cytarex.dao.GrupoMarcaDAOJDBC;
import br.com.cytarex.dao.GrupoSubDAO;
import br.com.cytarex.dao.GrupoSubDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.CustoLoja;
import br.com.cytarex.modelo.Grupo;
import br.com.cytarex.modelo.GrupoMarca;
import br.com.cytarex.modelo.GrupoSub;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelatorioVendasSetoresRN {

	/**
	 * Supplies the company used to pick the client database, and is passed to the exception
	 * handlers.
	 */
	private SessionObject sessionObject;

	public RelatorioVendasSetoresRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Runs the whole pipeline and returns the filled report. The order matters: sales must be
	 * merged before the roll-up, the roll-up must finish before participation shares are computed,
	 * and items are cleared only after they have been summed. Only DAOException and
	 * ConnectionException are translated here; an RNException from validation or from the store
	 * lookup propagates unchanged, and the finally block still runs.
	 */
	public RelatorioVendasSetores gera(Integer nLoja, Date dataInicial, Date dataFinal, Boolean trazerItens)
			throws RNException {
		// conServerDBLogs is used only to hand to the exception handlers; every report query runs
		// on conDBUser.
		Connection conDBUser = null, conServerDBLogs = null;
		try {
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(
					Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			// Validation runs after both connections are open, so a rejected input still goes
			// through the finally block that closes them.
			validaDados(nLoja, dataInicial, dataFinal);
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			SefContribuinte sefContribuinte = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (sefContribuinte == null) {
				throw new RNException("Não foi possível encontrar o cadastro desta loja!", TIPO_LOG.ATIVIDADE,
						"Não foi possível gerar " + this.getClass() + ", loja " + nLoja + " não possui cadastro!",
						LOG.USUARIO);
			}
			GrupoDAO grupoDAO = new GrupoDAOJDBC(conDBUser);
			GrupoSubDAO grupoSubDAO = new GrupoSubDAOJDBC(conDBUser);
			GrupoMarcaDAO grupoMarcaDAO = new GrupoMarcaDAOJDBC(conDBUser);
			// LinkedHashMap keeps the DAO listing order until the reordering near the end; keys
			// are the registered codes, so later lookups in setaVendas are direct gets.
			LinkedHashMap<Integer, GrupoRelVendasSetores> mapGruposRel = new LinkedHashMap<>();
			ArrayList<Grupo> grupos = grupoDAO.lista();
			for (Grupo grupo : grupos) {
				LinkedHashMap<Integer, GrupoSubRelVendasSetores> mapSubGruposRel = new LinkedHashMap<>();
				ArrayList<GrupoSub> subGrupos = grupoSubDAO.listaPorGrupo(grupo.getCodGrupo());
				GrupoRelVendasSetores grupoRelVendasSetores = new GrupoRelVendasSetores();
				grupoRelVendasSetores.setCodGrupo(grupo.getCodGrupo());
				// All numeric fields start at 0.0 so a registered node with no sales still reports
				// zeros rather than nulls.
				grupoRelVendasSetores.setCustoTotal(0.0);
				grupoRelVendasSetores.setDesativado(grupo.getDesativado());
				grupoRelVendasSetores.setDescricao(grupo.getDescricao());
				grupoRelVendasSetores.setPercMedioLucro(0.0);
				grupoRelVendasSetores.setPercParticipacao(0.0);
				grupoRelVendasSetores.setValorTotal(0.0);
				for (GrupoSub subGrupo : subGrupos) {
					LinkedHashMap<Integer, GrupoMarcaRelVendasSetores> mapMarcasRel = new LinkedHashMap<>();
					ArrayList<GrupoMarca> marcas = grupoMarcaDAO.listaPorSubGrupo(subGrupo.getCodSubGrupo());
					GrupoSubRelVendasSetores grupoSubRelVendasSetores = new GrupoSubRelVendasSetores();
					grupoSubRelVendasSetores.setCodSubGrupo(subGrupo.getCodSubGrupo());
					grupoSubRelVendasSetores.setCodGrupo(grupo.getCodGrupo());
					grupoSubRelVendasSetores.setCustoTotal(0.0);
					grupoSubRelVendasSetores.setDesativado(subGrupo.getDesativado());
					grupoSubRelVendasSetores.setDescricao(subGrupo.getDescricao());
					grupoSubRelVendasSetores.setPercMedioLucro(0.0);
					grupoSubRelVendasSetores.setPercParticipacao(0.0);
					grupoSubRelVendasSetores.setValorTotal(0.0);
					for (GrupoMarca marca : marcas) {
						GrupoMarcaRelVendasSetores grupoMarcaRelVendasSetores = new GrupoMarcaRelVendasSetores();
						grupoMarcaRelVendasSetores.setCodMarca(marca.getCodMarca());
						grupoMarcaRelVendasSetores.setCodSubGrupo(subGrupo.getCodSubGrupo());
						grupoMarcaRelVendasSetores.setCustoTotal(0.0);
						grupoMarcaRelVendasSetores.setDesativado(marca.getDesativado());
						grupoMarcaRelVendasSetores.setDescricao(marca.getDescricao());
						// Each brand gets its own empty item map; setaVendas fills it with rows
						// keyed by barcode.
						grupoMarcaRelVendasSetores.setItens(new LinkedHashMap<>());
						grupoMarcaRelVendasSetores.setPercMedioLucro(0.0);
						grupoMarcaRelVendasSetores.setPercParticipacao(0.0);
						grupoMarcaRelVendasSetores.setValorTotal(0.0);
						mapMarcasRel.put(grupoMarcaRelVendasSetores.getCodMarca(), grupoMarcaRelVendasSetores);
					}
					grupoSubRelVendasSetores.setGruposMarca(mapMarcasRel);
					mapSubGruposRel.put(grupoSubRelVendasSetores.getCodSubGrupo(), grupoSubRelVendasSetores);
				}
				grupoRelVendasSetores.setSubGrupos(mapSubGruposRel);
				mapGruposRel.put(grupoRelVendasSetores.getCodGrupo(), grupoRelVendasSetores);
			}
			// The group list is no longer needed once the tree holds a node for every group.
			grupos.clear();
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			// Registered items keyed by barcode; setaVendas uses them to classify each sale and to
			// fill in a missing cost.
			Map<String, Item> mapItens = itemDAO.mapeiaComCodigoBarra();
			setaVendas(dataInicial, dataFinal, mapGruposRel, mapItens, nLoja, conDBUser);
			CustoLojaDAO custoLojaDAO = new CustoLojaDAOJDBC(conDBUser);
			// Store-specific costs by barcode, used only for the custoTotalUltimoCusto figure, not
			// for the margin.
			Map<String, CustoLoja> custosLoja = custoLojaDAO.mapeiaComCodigoBarrasPorLoja(nLoja);
			// Grand totals accumulate from the groups, each group from its subgroups, each
			// subgroup from its brands, and each brand from its items. Every level's totals and
			// margin are overwritten here, including the provisional values the trataItemSem...
			// methods set.
			double valorTotal = 0, custoTotal = 0, custoTotalUltimoCusto = 0;
			for (GrupoRelVendasSetores grupo : mapGruposRel.values()) {
				double valorTotalGrupo = 0, custoTotalGrupo = 0, custoTotalUltimoCustoGrupo = 0;
				for (GrupoSubRelVendasSetores subGrupo : grupo.getSubGrupos().values()) {
					double valorTotalSubGrupo = 0, custoTotalSubGrupo = 0, custoTotalUltimoCustoSubGrupo = 0;
					for (GrupoMarcaRelVendasSetores marca : subGrupo.getGruposMarca().values()) {
						double valorTotalGrupoMarca = 0, custoTotalGrupoMarca = 0, custoTotalUltimoCustoGrupoMarca = 0;
						for (ItemRelVendasSetores item : marca.getItens().values()) {
							custoTotalGrupoMarca += item.getCustoTotalNoCupom();
							valorTotalGrupoMarca += item.getValorTotal();
							// Attaches the store cost to the item so it travels with the report;
							// the result is null when the store has no cost for that barcode.
							item.setCustoLoja(custosLoja.get(item.getCodigoBarra()));
							// Replacement cost is store cost times quantity. For example, a cost
							// of 2.50 and 4 units sold add 10.00; an item with no store cost adds
							// 0.
							custoTotalUltimoCustoGrupoMarca += (item.getCustoLoja() != null
									? item.getCustoLoja().getCusto()
									: 0) * item.getQtdTotalVendida();
						}
						custoTotalSubGrupo += custoTotalGrupoMarca;
						valorTotalSubGrupo += valorTotalGrupoMarca;
						custoTotalUltimoCustoSubGrupo += custoTotalUltimoCustoGrupoMarca;
						marca.setCustoTotal(custoTotalGrupoMarca);
						marca.setValorTotal(valorTotalGrupoMarca);
						marca.setCustoTotalUltimoCusto(custoTotalUltimoCustoGrupoMarca);
						// The margin at each level is computed from that level's summed sale value
						// and receipt cost, not averaged from its children.
						marca.setPercMedioLucro(GeneralUtils.calculaMargemDeLucroBruto(valorTotalGrupoMarca,
								custoTotalGrupoMarca));
					}
					custoTotalGrupo += custoTotalSubGrupo;
					valorTotalGrupo += valorTotalSubGrupo;
					custoTotalUltimoCustoGrupo += custoTotalUltimoCustoSubGrupo;
					subGrupo.setCustoTotal(custoTotalSubGrupo);
					subGrupo.setValorTotal(valorTotalSubGrupo);
					subGrupo.setCustoTotalUltimoCusto(custoTotalUltimoCustoSubGrupo);
					subGrupo.setPercMedioLucro(GeneralUtils.calculaMargemDeLucroBruto(valorTotalSubGrupo,
							custoTotalSubGrupo));
				}
				custoTotal += custoTotalGrupo;
				valorTotal += valorTotalGrupo;
				custoTotalUltimoCusto += custoTotalUltimoCustoGrupo;
				grupo.setCustoTotal(custoTotalGrupo);
				grupo.setValorTotal(valorTotalGrupo);
				grupo.setCustoTotalUltimoCusto(custoTotalUltimoCustoGrupo);
				grupo.setPercMedioLucro(GeneralUtils.calculaMargemDeLucroBruto(valorTotalGrupo, custoTotalGrupo));
			}
			// Share of parent value as a percentage. For example, groups selling 300 and 100 out
			// of 400 get 75 and 25. When the parent total is not positive, every child gets 100
			// instead of dividing by zero. Brands use the subgroup total and subgroups use the
			// group total.
			for (GrupoRelVendasSetores grupo : mapGruposRel.values()) {
				if (valorTotal > 0) {
					grupo.setPercParticipacao((grupo.getValorTotal() * 100) / valorTotal);
				} else {
					grupo.setPercParticipacao(100D);
				}
				for (GrupoSubRelVendasSetores subGrupo : grupo.getSubGrupos().values()) {
					if (grupo.getValorTotal() > 0) {
						subGrupo.setPercParticipacao((subGrupo.getValorTotal() * 100) / grupo.getValorTotal());
					} else {
						subGrupo.setPercParticipacao(100D);
					}
					for (GrupoMarcaRelVendasSetores marca : subGrupo.getGruposMarca().values()) {
						if (subGrupo.getValorTotal() > 0) {
							marca.setPercParticipacao((marca.getValorTotal() * 100) / subGrupo.getValorTotal());
						} else {
							marca.setPercParticipacao(100D);
						}
					}
				}
			}
			// The map is replaced by the one returned from this utility, which runs only after
			// every percParticipacao has been set.
			mapGruposRel = RelatorioVendasSetoresUtils.ordenaTudoPorPercParticipacaoDesc(mapGruposRel);
			// Dropping the items keeps all the totals already computed from them; only the
			// per-item detail is removed from the returned tree.
			if (trazerItens == false) {
				for (Map.Entry<Integer, GrupoRelVendasSetores> entryGrupo : mapGruposRel.entrySet()) {
					for (Map.Entry<Integer, GrupoSubRelVendasSetores> entrySubGrupo : entryGrupo.getValue()
							.getSubGrupos().entrySet()) {
						for (Map.Entry<Integer, GrupoMarcaRelVendasSetores> entryMarca : entrySubGrupo.getValue()
								.getGruposMarca().entrySet()) {
							entryMarca.getValue().getItens().clear();
						}
					}
				}
			}
			// The report's top-level figures are the grand totals from the roll-up loop.
			RelatorioVendasSetores relatorioVendasSetores = new RelatorioVendasSetores();
			relatorioVendasSetores.setLoja(sefContribuinte);
			relatorioVendasSetores.setDataInicial(dataInicial);
			relatorioVendasSetores.setDataFinal(dataFinal);
			relatorioVendasSetores.setCustoTotal(custoTotal);
			relatorioVendasSetores.setCustoTotalUltimoCusto(custoTotalUltimoCusto);
			relatorioVendasSetores.setValorTotal(valorTotal);
			relatorioVendasSetores.setGrupos(mapGruposRel);
			relatorioVendasSetores.setPercMedioLucro(GeneralUtils.calculaMargemDeLucroBruto(valorTotal, custoTotal));
			return relatorioVendasSetores;
		} catch (DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		} catch (ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		} finally {
			// Each close has its own try, so a failure closing one connection, including one that
			// was never opened, does not stop the other from closing.
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Merges sales rows into the tree in place, consulting every base listed for the period and
	 * store in turn. A barcode seen in several bases or rows accumulates into the first row object
	 * stored for it.
	 */
	private void setaVendas(Date dataInicial, Date dataFinal,
			LinkedHashMap<Integer, GrupoRelVendasSetores> mapGruposRel, Map<String, Item> mapItens, Integer nLoja,
			Connection conDBUser) throws DAOException {
		ItemRelVendasSetoresDAO itemRelVendasSetoresDAO = new ItemRelVendasSetoresDAOJDBC(conDBUser);
		// The list of bases depends on the period and the store; the dates and the base name are
		// then passed to each query.
		ArrayList<String> lnsMes = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
		for (String base : lnsMes) {
			ArrayList<ItemRelVendasSetores> itens = itemRelVendasSetoresDAO.listaPorPeriodo(dataInicial, dataFinal,
					base);
			// Keeps only rows whose indicator equals "N"; any other value, including a different
			// case, is discarded.
			itens.removeIf(i -> i.getIndCancel().equals("N") == false);
			itens.forEach(i -> {
				// Registered data takes precedence: when the barcode is known, its group, subgroup
				// and brand replace the row's codes. An unknown barcode keeps whatever codes the
				// query returned.
				Item itemDoCadastro = mapItens.get(i.getCodigoBarra());
				if (itemDoCadastro != null) {
					// A missing or non-positive receipt cost is replaced by quantity times the
					// item's last cost. For example, 3 units at 1.20 give 3.60. This applies only
					// to barcodes found in mapItens.
					if (i.getCustoTotalNoCupom() <= 0) {
						i.setCustoTotalNoCupom(i.getQtdTotalVendida() * itemDoCadastro.getUltimoCusto());
					}
					i.setCodGrupo(itemDoCadastro.getCodGrupo());
					i.setCodSubGrupo(itemDoCadastro.getCodGrupoSub());
					i.setCodMarca(itemDoCadastro.getCodGrupoMarca());
				}
				// Descends group, subgroup, brand. The first missing level gets a freshly built
				// branch that holds this row as its only item. Because that branch is then in the
				// tree, later rows with the same codes merge into it normally.
				GrupoRelVendasSetores grupo = mapGruposRel.get(i.getCodGrupo());
				if (grupo != null) {
					GrupoSubRelVendasSetores subGrupo = grupo.getSubGrupos().get(i.getCodSubGrupo());
					if (subGrupo != null) {
						GrupoMarcaRelVendasSetores marca = subGrupo.getGruposMarca().get(i.getCodMarca());
						if (marca != null) {
							// Matching is by barcode within the brand. The first row is stored as
							// is, and later rows add their quantity, cost and value to it.
							ItemRelVendasSetores itemRelVendasSetores = marca.getItens().get(i.getCodigoBarra());
							if (itemRelVendasSetores != null) {
								itemRelVendasSetores.setQtdTotalVendida(
										itemRelVendasSetores.getQtdTotalVendida() + i.getQtdTotalVendida());
								itemRelVendasSetores.setCustoTotalNoCupom(
										itemRelVendasSetores.getCustoTotalNoCupom() + i.getCustoTotalNoCupom());
								itemRelVendasSetores
										.setValorTotal(itemRelVendasSetores.getValorTotal() + i.getValorTotal());
								// The margin is recomputed only when a later row merges in. A
								// barcode seen once keeps the percMedioLucro it came with from
								// listaPorPeriodo. A non-positive accumulated cost yields 100.
								if (itemRelVendasSetores.getCustoTotalNoCupom() > 0) {
									itemRelVendasSetores.setPercMedioLucro(
											GeneralUtils.calculaMargemDeLucroBruto(itemRelVendasSetores.getValorTotal(),
													itemRelVendasSetores.getCustoTotalNoCupom()));
								} else {
									itemRelVendasSetores.setPercMedioLucro(100D);
								}
							} else {
								marca.getItens().put(i.getCodigoBarra(), i);
							}
						} else {
							marca = trataItemSemGrupoMarcaCadastrado(i);
							subGrupo.getGruposMarca().put(marca.getCodMarca(), marca);
						}
					} else {
						subGrupo = trataItemSemSubGrupoCadastrado(i);
						grupo.getSubGrupos().put(subGrupo.getCodSubGrupo(), subGrupo);
					}
				} else {
					grupo = trataItemSemGrupoCadastrado(i);
					mapGruposRel.put(grupo.getCodGrupo(), grupo);
				}
			});
		}
	}

	/**
	 * Builds a brand node labeled "NÃO CADASTRADO" whose item map holds just this row. Its totals
	 * mirror the row and are later overwritten by the roll-up in gera.
	 */
	private GrupoMarcaRelVendasSetores trataItemSemGrupoMarcaCadastrado(ItemRelVendasSetores i) {
		GrupoMarcaRelVendasSetores grupoMarcaRelVendasSetores = new GrupoMarcaRelVendasSetores();
		grupoMarcaRelVendasSetores.setCodMarca(i.getCodMarca());
		grupoMarcaRelVendasSetores.setCodSubGrupo(i.getCodSubGrupo());
		grupoMarcaRelVendasSetores.setCustoTotal(i.getCustoTotalNoCupom());
		grupoMarcaRelVendasSetores.setDesativado(false);
		grupoMarcaRelVendasSetores.setDescricao("NÃO CADASTRADO");
		grupoMarcaRelVendasSetores.setPercMedioLucro(i.getPercMedioLucro());
		grupoMarcaRelVendasSetores.setPercParticipacao(0D);
		grupoMarcaRelVendasSetores.setValorTotal(i.getValorTotal());
		LinkedHashMap<String, ItemRelVendasSetores> vendas = new LinkedHashMap<>();
		vendas.put(i.getCodigoBarra(), i);
		grupoMarcaRelVendasSetores.setItens(vendas);
		return grupoMarcaRelVendasSetores;
	}

	/**
	 * Builds an unregistered subgroup containing an unregistered brand for the same row, so the
	 * row ends up at the brand level like every other sale.
	 */
	private GrupoSubRelVendasSetores trataItemSemSubGrupoCadastrado(ItemRelVendasSetores i) {
		GrupoSubRelVendasSetores grupoSubRelVendasSetores = new GrupoSubRelVendasSetores();
		grupoSubRelVendasSetores.setCodGrupo(i.getCodGrupo());
		grupoSubRelVendasSetores.setCodSubGrupo(i.getCodSubGrupo());
		grupoSubRelVendasSetores.setCustoTotal(i.getCustoTotalNoCupom());
		grupoSubRelVendasSetores.setDesativado(false);
		grupoSubRelVendasSetores.setDescricao("NÃO CADASTRADO");
		grupoSubRelVendasSetores.setPercMedioLucro(i.getPercMedioLucro());
		grupoSubRelVendasSetores.setPercParticipacao(0D);
		grupoSubRelVendasSetores.setValorTotal(i.getValorTotal());
		LinkedHashMap<Integer, GrupoMarcaRelVendasSetores> mapMarcas = new LinkedHashMap<>();
		GrupoMarcaRelVendasSetores grupoMarcaRelVendasSetores = trataItemSemGrupoMarcaCadastrado(i);
		mapMarcas.put(grupoMarcaRelVendasSetores.getCodMarca(), grupoMarcaRelVendasSetores);
		grupoSubRelVendasSetores.setGruposMarca(mapMarcas);
		return grupoSubRelVendasSetores;
	}

	/**
	 * Builds a full unregistered branch of group, subgroup and brand around a single row, each
	 * level keyed by the row's own code.
	 */
	private GrupoRelVendasSetores trataItemSemGrupoCadastrado(ItemRelVendasSetores i) {
		GrupoRelVendasSetores grupoRelVendasSetores = new GrupoRelVendasSetores();
		grupoRelVendasSetores.setCodGrupo(i.getCodGrupo());
		grupoRelVendasSetores.setCustoTotal(i.getCustoTotalNoCupom());
		grupoRelVendasSetores.setDesativado(false);
		grupoRelVendasSetores.setDescricao("NÃO CADASTRADO");
		grupoRelVendasSetores.setPercMedioLucro(i.getPercMedioLucro());
		grupoRelVendasSetores.setPercParticipacao(0D);
		grupoRelVendasSetores.setValorTotal(i.getValorTotal());
		LinkedHashMap<Integer, GrupoSubRelVendasSetores> mapSubGrupos = new LinkedHashMap<>();
		GrupoSubRelVendasSetores grupoSubRelVendasSetores = trataItemSemSubGrupoCadastrado(i);
		mapSubGrupos.put(grupoSubRelVendasSetores.getCodSubGrupo(), grupoSubRelVendasSetores);
		grupoRelVendasSetores.setSubGrupos(mapSubGrupos);
		return grupoRelVendasSetores;
	}

	/**
	 * Rejects a null store, a null start or end date, or a start strictly after the end. Equal
	 * dates pass, giving a single-day period.
	 */
	private void validaDados(Integer nLoja, Date dataInicial, Date dataFinal) throws RNException {
		if (nLoja == null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
					"Não foi possível gerar " + this.getClass() + ", o nloja é nulo!", LOG.USUARIO);
		}
		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE,
					"Não foi possível gerar " + this.getClass() + ", a data inicial é nula!", LOG.USUARIO);
		}
		if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE,
					"Não foi possível gerar " + this.getClass() + ", a data final é nula!", LOG.USUARIO);
		}
		if (dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final inválida!", TIPO_LOG.ATIVIDADE,
					"Não foi possível gerar " + this.getClass() + ", a data final é nula!", LOG.USUARIO);
		}
	}
}
