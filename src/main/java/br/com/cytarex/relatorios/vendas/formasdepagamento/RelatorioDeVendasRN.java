/*
 * Builds a RelatorioDeVendas for a set of stores and a date range by querying monthly sales per
 * payment form. gera opens a log connection and a client connection, validates the input and loads
 * the store records. It then calls buscaTotaisPorFinalizadora for the months in the range and, if
 * requested, again for the same months one year earlier. buscaTotaisPorFinalizadora creates one
 * PeriodoVendaMesAno per store and month and groups the DAO's rows into one TotalFinalizadora per
 * category. DAO and connection errors are turned into RNException through ExceptionUtils.
 */
package br.com.cytarex.relatorios.vendas.formasdepagamento;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RelatorioDeVendasRN
{
	private SessionObject sessionObject;
	
	public RelatorioDeVendasRN(SessionObject sessionObject)
	{
		this.sessionObject = sessionObject;
	}
	

	public RelatorioDeVendas gera(Date dataInicial, Date dataFinal, int[] nLojas, boolean comparaComPeriodoAnterior) throws RNException
	{
		Connection conDBUser = null, conServerDBLogs = null;
		try
		{
			// Opened first so that a failure opening the client connection still has a log
			// connection to pass to ExceptionUtils.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(this.sessionObject.getEmpresa(), "central"));
			// Runs after both connections are open, so an RNException from validation still passes
			// through the finally block that closes them.
			validaDados(dataInicial, dataFinal, nLojas, comparaComPeriodoAnterior);
			SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conDBUser);
			List<SefContribuinte> lojas = sefContribuinteDAO.listaComNLojaEntre(nLojas);
			// A count mismatch means some requested store number has no record, e.g. three numbers
			// requested and two records found.
			if(lojas.size() != nLojas.length)
				throw new RNException("Não foi possível encontrar o cadastro das lojas selecionadas!", TIPO_LOG.ATIVIDADE, new StringBuilder("Não foi possível gerar ").append(getClass()).append(", não possui cadastro para as lojas selecionadas!").toString(), LOG.USUARIO);
			// Only the year and month of each date are used below.
			List<Date> mesesAno = GeneralUtils.listaMesAnoEntre(dataInicial, dataFinal);
			Map<Integer, List<PeriodoVendaMesAno>> vendasPorLoja = buscaTotaisPorFinalizadora(conDBUser, lojas, mesesAno);
			RelatorioDeVendas relatorioDeVendas = new RelatorioDeVendas();
			relatorioDeVendas.setVendasPorLoja(vendasPorLoja);
			relatorioDeVendas.setDataInicial(dataInicial);
			relatorioDeVendas.setDataFinal(dataFinal);
			relatorioDeVendas.setVendasPorLoja(vendasPorLoja);
			relatorioDeVendas.setComparaComPeriodoAnterior(comparaComPeriodoAnterior);
			if(comparaComPeriodoAnterior)
			{
				// Mesmos meses do ano anterior
				mesesAno = mesesAno.stream()
						  		   .map(m -> {
						  			   Calendar calendar = Calendar.getInstance();
						  			   calendar.setTime(m);
						  			   calendar.add(Calendar.YEAR, -1);
						  			   m = calendar.getTime();
						  			   return m;
						  			   })
						  		   .collect(Collectors.toList());
				relatorioDeVendas.setVendasPorLojaPeriodoAnterior(buscaTotaisPorFinalizadora(conDBUser, lojas, mesesAno));
			}
			return relatorioDeVendas;
		}
		catch (DAOException daoException)
		{
			throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, this.sessionObject);
		}
		catch (ConnectionException connectionException)
		{
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, this.sessionObject);
		}
		finally
		{
			try { conDBUser.close(); } catch (Exception e) { System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString()); }
			try { conServerDBLogs.close(); } catch (Exception e) { System.err.println(new StringBuilder("Erro no fechmaneto da conexão com banco de dados em ").append(getClass()).toString()); }
		}
	}

	private Map<Integer, List<PeriodoVendaMesAno>> buscaTotaisPorFinalizadora(Connection conDBUser, List<SefContribuinte> lojas, List<Date> mesesAno) throws DAOException
	{
		TotalFormaPagamentoDAO totalFormaPagamentoDAO = new TotalFormaPagamentoDAOJDBC(conDBUser);
		Map<Integer, List<PeriodoVendaMesAno>> vendasPorLoja = new HashMap<>();
		// Sorts the caller's list in place by store number, so stores are queried in ascending
		// order in both calls.
		lojas.sort((a, b) -> a.getnLoja().compareTo(b.getnLoja()));
		for(SefContribuinte loja:lojas)
			for(Date mesAno:mesesAno)
			{
				PeriodoVendaMesAno periodoVendaMesAno = new PeriodoVendaMesAno();
				// Year and month are read back as numbers from the formatted date, e.g. the "MM"
				// text 03 becomes 3.
				periodoVendaMesAno.setAno(Integer.valueOf(new SimpleDateFormat("yyyy").format(mesAno)));
				periodoVendaMesAno.setMes(Integer.valueOf(new SimpleDateFormat("MM").format(mesAno)));
				// A store's list is created on its first month, and later months are appended in
				// the order of mesesAno.
				List<PeriodoVendaMesAno> periodo = vendasPorLoja.get(loja.getnLoja());
				if(periodo == null)
				{
					periodo = new ArrayList<>();
					periodo.add(periodoVendaMesAno);
					vendasPorLoja.put(loja.getnLoja(), periodo);
				}
				else
					periodo.add(periodoVendaMesAno);
				List<TotalFormaPagamento> totaisPorFormaDePagamento = totalFormaPagamentoDAO.listaVendasPorMesAno(periodoVendaMesAno.getMes(), periodoVendaMesAno.getAno(), loja.getnLoja());
				Map<FINALIZADORA, TotalFinalizadora> totaisFinalizadoras = new HashMap<>();
				// Every category gets an entry, with an empty form map when the month has no rows
				// for it, so later lookups find any category.
				for(FINALIZADORA finalizadora:FINALIZADORA.values())
				{
					TotalFinalizadora t = new TotalFinalizadora();
					t.setFinalizadora(finalizadora);
					t.setTotaisFormasDePagamento(totaisPorFormaDePagamento.stream().filter(f -> {
																						 // The row's tipo is parsed as an integer and mapped
																						 // to a category; a row whose type maps to no
																						 // category is left out of every category.
																						 FINALIZADORA finalizadoraDaVenda = GeneralUtils.intToTipoFinalizadora(Integer.valueOf(f.getTipo()));
																						 return finalizadoraDaVenda == null ? false : finalizadoraDaVenda.equals(finalizadora);
																						 })
																				    .collect(Collectors.toMap(TotalFormaPagamento::getForma, f -> f)));
					totaisFinalizadoras.put(finalizadora, t);
				}
				periodoVendaMesAno.setFinalizadoras(totaisFinalizadoras);
			}
		return vendasPorLoja;
		
	}


	private void validaDados(Date dataInicial, Date dataFinal, int[] nLojas, boolean comparaComPeriodoAnterior) throws RNException
	{
		GeneralUtils.validaDatasELojas(dataInicial, dataFinal, nLojas, getClass());
	}
}
