package br.com.cytarex.relatorios.descontos.itens;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.CupomDAO;
import br.com.cytarex.dao.CupomDAOJDBC;
import br.com.cytarex.dao.ItemDAO;
import br.com.cytarex.dao.ItemDAOJDBC;
import br.com.cytarex.dao.RelatoriofecLDAO;
import br.com.cytarex.dao.RelatoriofecLDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.dao.VendaDAO;
import br.com.cytarex.dao.VendaDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Cupom;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Venda;
import br.com.cytarex.modelo.ZCupomItem;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioDeDescontosItensRN {

	private SessionObject sessionObject;

	public RelatorioDeDescontosItensRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Builds the report for one store and period. SINTETICO aggregates per registered item;
	 * ANALITICO yields one row per sold item line. Both connections are closed in finally whatever
	 * the outcome.
	 */
	public RelatorioDeDescontosItens gera(Date dataInicial, Date dataFinal, Integer nLoja, TIPO tipo)
			throws RNException {
		Connection conDBUser = null, conServerDBLogs = null;
		try {
			// The log connection is opened first so the exception handlers can record failures on
			// it.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory
					.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
			// verifica se as datas são válidas e se a loja existe
			GeneralUtils.validaDatasELoja(dataInicial, dataFinal, nLoja, getClass());

			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
			if (loja == null)
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE,
						new StringBuilder("A loja ").append(nLoja).append(" para ").append(getClass())
								.append(" não existe!").toString(),
						LOG.USUARIO);
			ItemDAO itemDAO = new ItemDAOJDBC(conDBUser);
			CupomDAO cupomDAO = new CupomDAOJDBC(conDBUser);
			switch (tipo) {
			case SINTETICO:
				// cupons com descontos de todas as bases do período
				List<Cupom> cuponsComDescontos = new ArrayList<>();
				// busca as bases para consulta
				List<String> bases = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(dataInicial, dataFinal, nLoja);
				// percorre os meses buscando os dados em cada base
				for (String dataBase : bases) {
					// consulta os cupons dentro da base e período com descontos
					List<Cupom> cupons = cupomDAO.listaPorPeriodoApenasComDescontos(dataInicial, dataFinal, dataBase);
					// mantém apenas os itens com indicador de cancelamento igual a "N"
					cupons.forEach(c -> c.getItens().removeIf(i -> !i.getIndCancel().equals("N")));
					// remove cupons sem itens
					cupons.removeIf(c -> c.getItens().size() < 1);
					cuponsComDescontos.addAll(cupons);
				}
				// mapeia os itens cadastrados
				Map<String, ItemVendaDesconto> mapItens = itemDAO.lista().stream()
						.collect(Collectors.toMap(Item::getCodigoBarra, item -> new ItemVendaDesconto(item)));
				// percorre os cupons localizados com os itens do cupom para processar os
				// descontos de cada item
				cuponsComDescontos.forEach(c -> c.getItens().forEach(i -> {
					// Accumulates into the shared map entry, so repeated sales of one barcode add
					// up across all cupons and bases.
					ItemVendaDesconto desc = mapItens.get(i.getCodigoBarra());
					if (desc != null) {
						desc.setQtdVendida(desc.getQtdVendida() + i.getQtd());
						desc.setTotalVendidoBruto(desc.getTotalVendidoBruto() + i.getValorTotal());
						// isDescontoCentral decides whether the discount counts as manual or as
						// batch; each line feeds exactly one of the two.
						if (i.isDescontoCentral())
							desc.setTotalDescontoManual(desc.getTotalDescontoManual() + i.getTotalDesconto());
						else
							desc.setTotalDescontoLote(desc.getTotalDescontoLote() + i.getTotalDesconto());
					} else
						System.err.println(new StringBuilder("Item ").append(i.getCodigoBarra())
								.append(" não cadastrado!").toString());
				}));
				// limpa a lista de cupons existentes
				cuponsComDescontos.clear();
				// instancia a lista final de itens com descontos
				List<ItemVendaDesconto> itens = new ArrayList<>(mapItens.values());
				// libera a memória
				mapItens.clear();
				// remove os itens com total de descontos zerados
				itens.removeIf(i -> i.getTotalDesconto() == 0);
				RelatorioDeDescontosItensImpl relatorioSintetico = new RelatorioDeDescontosItensImpl();
				relatorioSintetico.setDataInicial(dataInicial);
				relatorioSintetico.setDataFinal(dataFinal);
				relatorioSintetico.setLoja(loja);
				relatorioSintetico.setItens(itens);
				return relatorioSintetico;
			case ANALITICO:
				// instancia o RelatoriofecLDAO
				RelatoriofecLDAO relatoriofecLDAO = new RelatoriofecLDAOJDBC(conDBUser);
				// carrega uma referência de VendaDAO usando conexão em banco de dados do usuário
				VendaDAO vendaDAO = new VendaDAOJDBC(conDBUser, cupomDAO, relatoriofecLDAO);
				// mapeia os itens cadastrados
				Map<String, ItemVendaDesconto> mapItensModelos = itemDAO.lista().stream()
						.collect(Collectors.toMap(Item::getCodigoBarra, item -> new ItemVendaDesconto(item)));
				// seta o schema vendas como base de dados na conexão com banco de dados do
				// usuário
				conDBUser.setCatalog("vendas");
				// busca a lista de vendas a partir do período e da loja selecionada
				List<Venda> vendas = vendaDAO.listaComDescontoPorPeriodoELoja(dataInicial, dataFinal, nLoja);
				// declara objetos de formatação de datas
				SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat sdfDataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				// instancia a lista de itens com descontos finalizada
				List<ItemVendaDesconto> itensAnalitico = new ArrayList<>();
				// percorre todas as vendas
				for (Venda venda : vendas)
					// percorre todos os itens da venda processada
					for (ZCupomItem item : venda.getItens()) {
						// localiza o modelo de item na lista
						ItemVendaDesconto itemModelo = mapItensModelos.get(item.getCodigoBarra());
						// se o item está cadastrado
						if (itemModelo != null) {
							// cria um clone do item modelo
							ItemVendaDesconto itemDescontoClonado = clonaItem(itemModelo);
							// define o total bruto no item clonado
							itemDescontoClonado.setTotalVendidoBruto(item.getValorTotal());
							// define a quantidade vendida no item clonado
							itemDescontoClonado.setQtdVendida(item.getQtd());
							// define o CCF
							itemDescontoClonado.setCcf(item.getCcf());
							// define o NECF
							itemDescontoClonado.setNecf(item.getNecf());
							// define o COO
							itemDescontoClonado.setCoo(item.getCoo());
							// define o tipo de desconto (MANUAL ou EM LOTE) e o total
							if (item.isDescontoCentral())
								itemDescontoClonado.setTotalDescontoManual(item.getTotalDesconto());
							else
								itemDescontoClonado.setTotalDescontoLote(item.getTotalDesconto());
							// define o operador
							itemDescontoClonado.setOperador(venda.getOperador());
							// define data e hora no item clonado
							itemDescontoClonado.setData(GeneralUtils.dateToLocalDateTime(
									sdfDataHora.parse(new StringBuilder(sdfData.format(item.getData())).append(" ")
											.append(item.getHora()).toString())));
							// inclui o item clonado já totalizado na lista final
							itensAnalitico.add(itemDescontoClonado);
						} else
							System.err.println(new StringBuilder("Item ").append(item.getCodigoBarra())
									.append(" não cadastrado!").toString());
					}
				// instancia o relatório analítico
				RelatorioDeDescontosItensImpl relatorio = new RelatorioDeDescontosItensImpl();
				// define a data de início
				relatorio.setDataInicial(dataInicial);
				// define a data final
				relatorio.setDataFinal(dataFinal);
				// define a loja
				relatorio.setLoja(loja);
				// define a lista de itens
				relatorio.setItens(itensAnalitico);
				// retorna o relatório
				return relatorio;
			// Only reachable if TIPO gains a new constant without a branch here.
			default:
				throw new RNException("Tipo do relatório inválido!", TIPO_LOG.ATIVIDADE,
						new StringBuilder("O tipo ").append(tipo.toString()).append(" é inválido para ")
								.append(getClass()).toString(),
						LOG.USUARIO);
			}
		} catch (DAOException daoException) {
			daoException.printStackTrace();
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		} catch (ConnectionException connectionException) {
			connectionException.printStackTrace();
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception, conServerDBLogs, this.sessionObject);
		} finally {
			// Each close has its own try so a failure on one connection still lets the other
			// close; a null connection is reported the same way.
			try {
				conDBUser.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(getClass()).toString());
			}
			try {
				conServerDBLogs.close();
			} catch (Exception exception) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ")
						.append(getClass()).toString());
			}
		}
	}

	private ItemVendaDesconto clonaItem(ItemVendaDesconto itemModelo) {
		return new ItemVendaDesconto(itemModelo);
	}
}
