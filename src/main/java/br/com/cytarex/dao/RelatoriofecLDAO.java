/*
 * Declares query methods for RelatoriofecL records, each scoped to a store number and narrowed by
 * a single date, a date range, nReg, ECF, COO, CCF or operator code. Implementations signal
 * failure through DAOException, and no method here writes data.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.RelatoriofecL;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface RelatoriofecLDAO {

  RelatoriofecL buscaPorNReg(int nReg, int loja) throws DAOException;

  /**
   * This method takes several stores at once and returns a Set of strings, so duplicate values
   * collapse into one entry.
   */
  Set<String> listaFormasDistintas(int[] lojas) throws DAOException;

  List<RelatoriofecL> listaPorDataELoja(Date data, int loja) throws DAOException;

  List<RelatoriofecL> listaPorDataEcfELoja(Date data, int ecf, int loja) throws DAOException;

  /**
   * This method returns dates rather than records, for the given store within the range from
   * dataInicio to dataFim.
   */
  List<Date> listaDatasComRegistrosEntre(Date dataInicio, Date dataFim, int loja) throws DAOException;

  List<RelatoriofecL> listaPorPeriodoELoja(Date dataInicio, Date dataFim, int loja) throws DAOException;

  List<RelatoriofecL> listaNaoCandeladosPorPeriodoELoja(Date dataInicio, Date dataFim, int loja) throws DAOException;

  List<RelatoriofecL> listaPorPeriodoLojaECoo(Date dataInicio, Date dataFim, int loja, int coo) throws DAOException;

  List<RelatoriofecL> listaPorPeriodoLojaNecfECoo(Date dataInicio, Date dataFim, int loja, int necf, int coo)
                                                                                               throws DAOException;

  List<RelatoriofecL> listaPorLojaNecfECoo(int loja, int necf, int coo) throws DAOException;

  List<RelatoriofecL> listaPorLojaNecfCcfECoo(int loja, int necf, int ccf, int coo) throws DAOException;

  List<RelatoriofecL> listaPorPeriodoEcfOperadorELoja(Date dataInicio, Date dataFim, int necf, String codigoOperador, int loja) throws DAOException;

  List<RelatoriofecL> listaPorPeriodoEcfELoja(Date dataInicio, Date dataFim, int necf, int loja) throws DAOException;

  List<RelatoriofecL> listaPorPeriodoOperadorELoja(Date dataInicio, Date dataFim, String codigoOperador, int loja) throws DAOException;
}
