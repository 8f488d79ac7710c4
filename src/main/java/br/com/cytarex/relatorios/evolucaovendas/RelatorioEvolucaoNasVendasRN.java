/*
 * Builds a day-by-day sales evolution report for one store over a date range, either for all sales
 * or for a single item chosen by barcode. Each gera overload opens a logging connection and a
 * client connection, validates the input, looks up the store (and the item), then switches the
 * client connection to the "vendas" catalog to list the days with records and load the sales. It
 * then walks those days, building one Data row each with the sale count, totals, average ticket,
 * running totals and change from the previous row. When NFe totals are requested, each day briefly
 * switches the same connection to "central" and back. Failures are passed to ExceptionUtils
 * together with the logging connection, and both connections are closed in finally.
 */
package br.com.cytarex.relatorios.evolucaovendas;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ComprasDAO;
import br.com.cytarex.dao.ComprasDAOJDBC;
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
import br.com.cytarex.modelo.Compras;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Venda;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class RelatorioEvolucaoNasVendasRN {
	/**
	 * Supplies the company used to choose the client database configuration, and is handed to
	 * every ExceptionUtils call.
	 */
	private SessionObject sessionObject;

	public RelatorioEvolucaoNasVendasRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	/**
	 * Item overload: per-day values come only from sale lines whose barcode matches the item and
	 * are not cancelled, so other products in the same sale are ignored; it also tracks quantity
	 * sold.
	 */
	public RelatorioEvolucaoNasVendas gera(Date dataInicial, Date dataFinal, Integer nLoja, Boolean mostraTotalVendidoNfe, String codigoBarra) throws RNException {
		Connection conDBUser			= null;
		Connection conServerDBLogs		= null;

		try {
			// The logging connection is opened first so the exception handlers below can write to
			// it; if opening it fails, the handlers receive null.
			conServerDBLogs						= ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser							= ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			// Validation runs after both connections are open, so rejected input still opens and
			// closes them.
			validaDados(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe, codigoBarra);

			SefContribuinteDAO sefContribuinteDAO	= new SefContribuinteDAOJDBC(conDBUser);
			// The store and item lookups run on the "central" catalog, before the catalog switch
			// below.
			SefContribuinte loja					= sefContribuinteDAO.buscaPorNLoja(nLoja);

			if(loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " selecionada para " + this.getClass() + " não existe!", LOG.USUARIO);
			}

			ItemDAO itemDAO						= new ItemDAOJDBC(conDBUser);
			Item item							= itemDAO.buscaPorCodigoBarra(codigoBarra);

			if(item == null) {
				throw new RNException("Item inválido!", TIPO_LOG.ATIVIDADE, "O item " + codigoBarra + " selecionado para " + this.getClass() + " não existe!", LOG.USUARIO);
			}

			// Every DAO built after this point shares conDBUser, so this catalog applies to all of
			// them until it is changed again.
			conDBUser.setCatalog("vendas");

			RelatoriofecLDAO relatoriofecLDAO		= new RelatoriofecLDAOJDBC(conDBUser);
			// These dates drive the loop: one report row per returned date, so sales on a day
			// missing from this list produce no row.
			List<Date> datas						= relatoriofecLDAO.listaDatasComRegistrosEntre(dataInicial, dataFinal, nLoja);
			ArrayList<Data> datasRelatorio			= new ArrayList<>();
			Double totalVendido						= 0.0;
			Double qtdVendida						= 0.0;
			Double totalVendidoNfe					= 0.0;
			ComprasDAO comprasDAO					= new ComprasDAOJDBC(conDBUser);
			int tamanhoArrayDatas					= datas.size();

			CupomDAO cupomDAO						= new CupomDAOJDBC(conDBUser);
			VendaDAO vendaDAO						= new VendaDAOJDBC(conDBUser, cupomDAO, relatoriofecLDAO);
			// Sales for the whole period are loaded in one query and grouped by day in memory
			// inside the loop.
			List<Venda> vendas						= vendaDAO.listaPorPeriodoLojaEComItem(dataInicial, dataFinal, nLoja, item.getCodigoBarra());

			// Cancelled sales are dropped before grouping, so they count neither as clients nor
			// toward the average ticket.
			vendas.removeIf(v -> v.ehCancelada());

			// Formatting then parsing with this day-only pattern strips the time, giving midnight
			// of the same day in the default time zone; a sale stamped at 14:35 becomes 00:00 of
			// that day.
			SimpleDateFormat sdfData				= new SimpleDateFormat("dd/MM/yyyy");

			for(int i = 0; i < tamanhoArrayDatas; i++) {
				Date data							= datas.get(i);

				// DADOS CUPONS FISCAIS
				List<Venda> vendasDaData			= vendas.stream().
						filter(v -> {
							try {
								// Matches only if the date from listaDatasComRegistrosEntre is
								// also exactly midnight, because Date.equals compares
								// milliseconds.
								return sdfData.parse(sdfData.format(v.getData())).equals(data);
							} catch(Exception e) {
								System.err.println("Não foi possível converter a data da venda NECF: " + v.getNecf() + " CCF: " + v.getCcf() + " COO: " + v.getCoo());
								// A parse failure stops the whole report; the RuntimeException
								// reaches the generic Exception handler below.
								throw new RuntimeException("Não foi possível converter a data da venda NECF: " + v.getNecf() + " CCF: " + v.getCcf() + " COO: " + v.getCoo());
							}
						}).
						collect(Collectors.toList());
				int totalClientesCupom				= vendasDaData.size();
				// Sums the total of each matching, non-cancelled item line across the day's sales.
				double totalVendasCupom				= vendasDaData.stream().
				flatMap(c -> c.getItens().stream()).
				filter(it -> it.getCodigoBarra().equals(item.getCodigoBarra()) && !it.ehCancelado()).
				mapToDouble(zi -> zi.getValorTotal()).
				sum();
				double qtdVendidaCupom				= vendasDaData.stream().
				flatMap(c -> c.getItens().stream()).
				filter(it -> it.getCodigoBarra().equals(item.getCodigoBarra()) && !it.ehCancelado()).
				mapToDouble(zi -> zi.getQtd()).
				sum();
				Data dataRelatorio					= new Data();
				dataRelatorio.setData(data);
				dataRelatorio.setTotalClientesCupom(totalClientesCupom);
				dataRelatorio.setTotalVendasCupom(totalVendasCupom);
				// Average ticket is total over sale count, e.g. 150.0 over 3 sales gives 50.0;
				// with no sales it is set to 0.0 instead of the NaN that 0.0/0 would produce.
				dataRelatorio.setTicketMedioCupom(totalClientesCupom != 0 ? totalVendasCupom/totalClientesCupom : 0.0);
				dataRelatorio.setQtdVendida(qtdVendidaCupom);
				// The running totals are stored after this row's values are added, so each row's
				// accumulated figure includes its own day.
				totalVendido						= totalVendido + dataRelatorio.getTotalVendasCupom();
				qtdVendida							= qtdVendida + dataRelatorio.getQtdVendida();
				dataRelatorio.setTotalVendasAcumuladasCupom(totalVendido);
				dataRelatorio.setQtdVendidaAcumulada(qtdVendida);

				// DADOS VENDA NFE
				Double totalVendasNfe				= 0.0;

				if(mostraTotalVendidoNfe) {
					// The NFe query needs the "central" catalog; it is set back to "vendas"
					// afterwards so each iteration ends on the same catalog it started with.
					conDBUser.setCatalog("central");

					// Passing the same date as both bounds limits the query to that single day.
					ArrayList<Compras> compras		= comprasDAO.listaPorLojaMovimentacaoEItemComDataRectoEntre(data, data, nLoja, GeneralUtils.getMovimentacaoVendaNfe(), item.getCodigoBarra());
					totalVendasNfe					= totalVendasNfe + compras.stream().
					flatMap(c -> c.getProdutos().stream()).
					filter(p -> p.getCodigoBarra().equals(item.getCodigoBarra())).
					mapToDouble(p -> p.getTotal()).
					sum();

					conDBUser.setCatalog("vendas");
				}
				dataRelatorio.setTotalVendasNfe(totalVendasNfe);
				// NFe totals are summed for the report but take no part in the variation below.
				totalVendidoNfe						= totalVendidoNfe + dataRelatorio.getTotalVendasNfe();

				if(i != 0) {
					Data dataRelatorioAnterior		= datasRelatorio.get(i-1);

					// Percentage change from the previous row, e.g. previous 200.0 and current
					// 250.0 give 250*100/200 - 100 = 25.0; a previous total of zero gives 100.0
					// whatever the current value, including zero. Index i-1 is valid because
					// exactly one row is added per iteration.
					dataRelatorio.setVariacaoVendasCupom(dataRelatorioAnterior.getTotalVendasCupom() > 0.0 ? (((dataRelatorio.getTotalVendasCupom() * 100)/dataRelatorioAnterior.getTotalVendasCupom()) - 100) : 100.0);
				}
				else {
					dataRelatorio.setVariacaoVendasCupom(0.0);
				}

				datasRelatorio.add(dataRelatorio);
			}

			// Besides the fields both overloads set, this overload also records the quantity sold
			// and the item.
			RelatorioEvolucaoNasVendas relatorio	= new RelatorioEvolucaoNasVendas();
			relatorio.setLoja(loja);
			relatorio.setDatas(datasRelatorio);
			relatorio.setTotalVendidoCupomFiscal(totalVendido);
			relatorio.setMostraVendasNfe(mostraTotalVendidoNfe);
			relatorio.setTotalVendidoNfe(totalVendidoNfe);
			relatorio.setQtdVendida(qtdVendida);
			relatorio.setItem(item);
			relatorio.setDataInicial(GeneralUtils.dateToLocalDate(dataInicial));
			relatorio.setDataFinal(GeneralUtils.dateToLocalDate(dataFinal));

			return relatorio;
		}
		catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		}
		catch(DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch(ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch(RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}
		catch(Exception exception) {
			// The stack trace is printed before the generic handler, because this branch catches
			// whatever the specific handlers above do not, including the RuntimeException from the
			// date filter.
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally {
			try {
				// If a connection was never opened, close throws a NullPointerException, which is
				// caught here and only reported on standard error, as is any other close failure.
				conDBUser.close();
			}
			catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			}
			catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * All-sales overload: same flow as the item overload, but daily totals use each sale's net
	 * total, NFe totals use whole note totals, and no quantity or item is recorded.
	 */
	public RelatorioEvolucaoNasVendas gera(Date dataInicial, Date dataFinal, Integer nLoja, Boolean mostraTotalVendidoNfe) throws RNException {
		Connection conDBUser			= null;
		Connection conServerDBLogs		= null;

		try {
			conServerDBLogs						= ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser							= ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));

			validaDados(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe);

			SefContribuinteDAO sefContribuinteDAO	= new SefContribuinteDAOJDBC(conDBUser);
			SefContribuinte loja					= sefContribuinteDAO.buscaPorNLoja(nLoja);

			if(loja == null) {
				throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " selecionada para " + this.getClass() + " não existe!", LOG.USUARIO);
			}
			conDBUser.setCatalog("vendas");

			RelatoriofecLDAO relatoriofecLDAO		= new RelatoriofecLDAOJDBC(conDBUser);
			List<Date> datas						= relatoriofecLDAO.listaDatasComRegistrosEntre(dataInicial, dataFinal, nLoja);
			ArrayList<Data> datasRelatorio			= new ArrayList<>();
			Double totalVendidoCupomFiscal			= 0.0;
			Double totalVendidoNfe					= 0.0;
			ComprasDAO comprasDAO					= new ComprasDAOJDBC(conDBUser);
			int tamanhoArrayDatas					= datas.size();

			CupomDAO cupomDAO						= new CupomDAOJDBC(conDBUser);
			VendaDAO vendaDAO						= new VendaDAOJDBC(conDBUser, cupomDAO, relatoriofecLDAO);
			// Loads every sale of the store in the period, with no item filter.
			List<Venda> vendas						= vendaDAO.listaPorPeriodoELoja(dataInicial, dataFinal, nLoja);
			vendas.removeIf(v -> v.ehCancelada());

			SimpleDateFormat sdfData				= new SimpleDateFormat("dd/MM/yyyy");

			for(int i = 0; i < tamanhoArrayDatas; i++) {
				Date data							= datas.get(i);

				// DADOS CUPONS FISCAIS
				List<Venda> vendasDaData			= vendas.stream().
						filter(v -> {
							try {
								return sdfData.parse(sdfData.format(v.getData())).equals(data);
							} catch(Exception e) {
								System.err.println("Não foi possível converter a data da venda NECF: " + v.getNecf() + " CCF: " + v.getCcf() + " COO: " + v.getCoo());
								throw new RuntimeException("Não foi possível converter a data da venda NECF: " + v.getNecf() + " CCF: " + v.getCcf() + " COO: " + v.getCoo());
							}
						}).
						collect(Collectors.toList());
				int totalClientesCupom				= vendasDaData.size();
				// Uses the net total of the whole sale, not the individual line values.
				double totalVendasCupom				= vendasDaData.stream().
						mapToDouble(v -> v.getTotalLiquido()).
						sum();
				Data dataRelatorio					= new Data();
				dataRelatorio.setData(data);
				dataRelatorio.setTotalClientesCupom(totalClientesCupom);
				dataRelatorio.setTotalVendasCupom(totalVendasCupom);
				dataRelatorio.setTicketMedioCupom(totalClientesCupom != 0 ? totalVendasCupom/totalClientesCupom : 0.0);
				totalVendidoCupomFiscal				= totalVendidoCupomFiscal + dataRelatorio.getTotalVendasCupom();
				dataRelatorio.setTotalVendasAcumuladasCupom(totalVendidoCupomFiscal);

				// DADOS VENDA NFE
				Double totalVendasNfe				= 0.0;

				if(mostraTotalVendidoNfe) {
					conDBUser.setCatalog("central");

					// Unlike the item overload, the full note total is summed, without looking at
					// the product lines.
					ArrayList<Compras> compras		= comprasDAO.listaPorLojaEMovimentacaoComDataRectoEntre(data, data, nLoja, GeneralUtils.getMovimentacaoVendaNfe());
					totalVendasNfe					= totalVendasNfe + compras.stream().
							mapToDouble(Compras::getTotalNota).
							sum();

					conDBUser.setCatalog("vendas");
				}
				dataRelatorio.setTotalVendasNfe(totalVendasNfe);
				totalVendidoNfe						= totalVendidoNfe + dataRelatorio.getTotalVendasNfe();

				if(i != 0) {
					Data dataRelatorioAnterior		= datasRelatorio.get(i-1);

					// Same variation rule as in the item overload: 0.0 for the first row, 100.0
					// after a zero day, otherwise percent change.
					dataRelatorio.setVariacaoVendasCupom(dataRelatorioAnterior.getTotalVendasCupom() > 0.0 ? (((dataRelatorio.getTotalVendasCupom() * 100)/dataRelatorioAnterior.getTotalVendasCupom()) - 100) : 100.0);
				}
				else {
					dataRelatorio.setVariacaoVendasCupom(0.0);
				}

				datasRelatorio.add(dataRelatorio);
			}

			RelatorioEvolucaoNasVendas relatorio	= new RelatorioEvolucaoNasVendas();
			relatorio.setLoja(loja);
			relatorio.setDatas(datasRelatorio);
			relatorio.setTotalVendidoCupomFiscal(totalVendidoCupomFiscal);
			relatorio.setMostraVendasNfe(mostraTotalVendidoNfe);
			relatorio.setTotalVendidoNfe(totalVendidoNfe);
			relatorio.setDataInicial(GeneralUtils.dateToLocalDate(dataInicial));
			relatorio.setDataFinal(GeneralUtils.dateToLocalDate(dataFinal));

			return relatorio;
		}
		catch (SQLException sqlException) {
			throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);
		}
		catch(DAOException daoException) {
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);
		}
		catch(ConnectionException connectionException) {
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}
		catch(RNException rnException) {
			throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);
		}
		catch(Exception exception) {
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}
		finally {
			try {
				conDBUser.close();
			}
			catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
			try {
				conServerDBLogs.close();
			}
			catch(Exception exception) {
				System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());
			}
		}
	}

	/**
	 * Runs the shared checks first, then requires a non-null barcode that GeneralUtils.soNumero
	 * accepts; a failure there throws before any item lookup.
	 */
	private void validaDados(Date dataInicial, Date dataFinal, Integer nLoja, Boolean mostraTotalVendidoNfe, String codigoBarra) throws RNException {

		validaDados(dataInicial, dataFinal, nLoja, mostraTotalVendidoNfe);
		if(codigoBarra == null || !GeneralUtils.soNumero(codigoBarra)) {
			throw new RNException("Codigo de barras inválido!", TIPO_LOG.ATIVIDADE, "A data inicial para " + this.getClass() + " está nula!", LOG.USUARIO);
		}
	}

	/**
	 * Checks run in a fixed order and throw on the first failure, so only one message is reported
	 * at a time.
	 */
	private void validaDados(Date dataInicial,	Date dataFinal, Integer nLoja, Boolean mostraTotalVendidoNfe) throws RNException {

		if(dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + this.getClass() + " está nula!", LOG.USUARIO);
		}
		if(dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + this.getClass() + " está nula!", LOG.USUARIO);
		}
		// Only a start strictly after the end is rejected, so a start equal to the end gives a
		// one-day report.
		if(dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser depois da data final!", TIPO_LOG.ATIVIDADE, "A data inicial para " + this.getClass() + " está posterior a data final!", LOG.USUARIO);
		}
		if(nLoja == null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + this.getClass() + " está nulo!", LOG.USUARIO);
		}
		// Checked here because both gera overloads unbox this Boolean in their loop, which would
		// throw on null.
		if(mostraTotalVendidoNfe == null) {
			throw new RNException("Informe se será mostrado o total de vendas de NFE!", TIPO_LOG.ATIVIDADE, "O mostraTotalVendidoNfe para " + this.getClass() + " está nulo!", LOG.USUARIO);
		}
	}

}
