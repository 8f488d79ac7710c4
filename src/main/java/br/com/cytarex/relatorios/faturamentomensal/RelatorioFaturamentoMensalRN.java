/*
 * Builds the monthly sales report for one store by summing sold-item rows through ZCupomItemDAO.
 * gera opens a log connection and a client connection, checks its input, then sums net sales and
 * cost for the month to date. It can also project the whole month from the daily average and sum
 * the same stretch one year earlier. DAO, connection and other failures go to ExceptionUtils
 * together with the log connection, and finally closes both connections whatever the outcome.
 */
package br.com.cytarex.relatorios.faturamentomensal;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ZCupomItemDAO;
import br.com.cytarex.dao.ZCupomItemDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.time.LocalDate;

public class RelatorioFaturamentoMensalRN {

	private SessionObject sessionObject;
	
	public RelatorioFaturamentoMensalRN(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}
	public RelatorioFaturamentoMensal gera(LocalDate dataRelatorio, boolean comparativo, boolean previsao, int nLoja) throws RNException {
		Connection conDBUser = null;
		Connection conServerDBLogs = null;
		try {
			// Opened first because every catch block passes it to ExceptionUtils, so it is already
			// open if opening the client connection fails.
			conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
			conDBUser = ConnectionFactory.getDBConnection(Configuration.getClientDBConf(sessionObject.getEmpresa(), "central"));
			if(dataRelatorio == null)
				throw new RNException("Data inválida!"
						, TIPO_LOG.ATIVIDADE
						, new StringBuilder("Data nula para relatorio de faturamento mensal! ").append(this.getClass()).toString()
						, LOG.USUARIO);
			// Zero is the only store number rejected here; negative values pass on to the queries.
			if(nLoja == 0)
				throw new RNException("Data inválida!"
						, TIPO_LOG.ATIVIDADE
						, new StringBuilder("nLoja ").append(nLoja).append(" é inválida para relatorio de faturamento mensal! ").append(this.getClass()).toString()
						, LOG.USUARIO);
			
			final ZCupomItemDAO zCupomItemDAO = new ZCupomItemDAOJDBC(conDBUser);
			// The range is the month to date: a report date on the 10th gives the 1st through the
			// 10th of that month.
			final LocalDate dataInicial = LocalDate.of(dataRelatorio.getYear(), dataRelatorio.getMonthValue(), 1);
			final LocalDate dataFinal	= LocalDate.of(dataRelatorio.getYear(), dataRelatorio.getMonthValue(), dataRelatorio.getDayOfMonth());
			// The schema list comes from the current period only, and the prior-year queries below
			// reuse it.
			final String[] schemas = GeneralUtils.listaBasesParaConsultasLnMesPorPeriodo(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), nLoja).toArray(new String[] {});
			final RelatorioFaturamentoMensal relatorioFaturamentoMensal = new RelatorioFaturamentoMensal();
			double vendaLiquida = zCupomItemDAO.somaTotalVendidoLiquido(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), schemas);
			relatorioFaturamentoMensal.setVendaLiquida(vendaLiquida);
			double custoTotal = zCupomItemDAO.somaCustoTotal(GeneralUtils.localDateToDate(dataInicial), GeneralUtils.localDateToDate(dataFinal), schemas);
			relatorioFaturamentoMensal.setCustoTotal(custoTotal);
			relatorioFaturamentoMensal.setPrevisao(previsao);
			
			if(previsao) {
				int diaDoMes = dataFinal.getDayOfMonth();
				int diasRestantesNoMes = dataFinal.lengthOfMonth() - diaDoMes;
				
				// diaDoMes is at least 1, so this never divides by zero. Example: on day 10 of a
				// 30-day month with net sales of 1000, the daily average is 100 and 20 days
				// remain, so the projection is 1000 + 2000 = 3000. Cost follows the same steps.
				double mediaVendaLiquida = vendaLiquida/diaDoMes;
				double previsaoVendaLiquidaDiasRestantes = mediaVendaLiquida*diasRestantesNoMes;
				double previsaoVendaLiquidaMesAno = vendaLiquida + previsaoVendaLiquidaDiasRestantes;
				relatorioFaturamentoMensal.setPrevisaoVendaLiquidaMesAno(previsaoVendaLiquidaMesAno);
				
				double mediaCusto = custoTotal/diaDoMes;
				double previsaoCustoDiasRestantes = mediaCusto*diasRestantesNoMes;
				double previsaoCustoMesAno = custoTotal + previsaoCustoDiasRestantes;
				relatorioFaturamentoMensal.setPrevisaoCustoMesAno(previsaoCustoMesAno);
			}
			
			// The same month to date one year before: from the first of that month up to the day
			// one year before dataRelatorio. On 29 Feb, minusYears gives 28 Feb.
			if(comparativo) {
				LocalDate dataFinalAnoAnterior = dataRelatorio.minusYears(1);
				LocalDate dataInicialAnoAnterior = LocalDate.of(dataFinalAnoAnterior.getYear(), dataFinalAnoAnterior.getMonth(), 1);
				
				double vendaLiquidaMesAnoAnterior = zCupomItemDAO.
						somaTotalVendidoLiquido(GeneralUtils.localDateToDate(dataInicialAnoAnterior), GeneralUtils.localDateToDate(dataFinalAnoAnterior), schemas);
				relatorioFaturamentoMensal.setVendaLiquidaMesAnoAnterior(vendaLiquidaMesAnoAnterior);
				
				double custoTotalMesAnoAnterior = zCupomItemDAO.
						somaCustoTotal(GeneralUtils.localDateToDate(dataInicialAnoAnterior), GeneralUtils.localDateToDate(dataFinalAnoAnterior), schemas);
				relatorioFaturamentoMensal.setCustoTotalMesAnoAnterior(custoTotalMesAnoAnterior);
				// Set only inside this branch, so a null mesAnoAnterior shows that the prior-year
				// fields were not filled.
				relatorioFaturamentoMensal.setMesAnoAnterior(dataFinalAnoAnterior);
			}
			relatorioFaturamentoMensal.setMesAno(dataRelatorio);
			relatorioFaturamentoMensal.setnLoja(nLoja);
			return relatorioFaturamentoMensal;
		}catch(DAOException doaException) {
			throw ExceptionUtils.trataDAOException(doaException, conServerDBLogs, sessionObject);
		}catch(ConnectionException connectionException){
			throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);
		}catch(Exception exception) {
			exception.printStackTrace();
			throw ExceptionUtils.trataException(exception, conServerDBLogs, sessionObject);
		}finally {
			// Each close sits in its own try, so a failure on the first still lets the second run.
			// A connection that never opened is null here; the resulting exception is caught and
			// only printed.
			try {
				conDBUser.close();
			}catch(Exception exceptionToClose) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}try {
				conServerDBLogs.close();
			}catch(Exception exceptionToClose) {
				System.err.println(new StringBuilder("Erro no fechamento da conexão com banco de dados em ").append(this.getClass()).toString());
			}
		}
		
		
	}

}
