package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.RemessaBanco;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Read access to RemessaBanco records by period, store and plan type.
 */
public interface RemessaBancoDAO {

  List<RemessaBanco> lista(Date dataInicio, Date dataFim, int nLoja, int contabilizado) throws DAOException;

  /**
   * Each entry pairs a plan group and sub-plan used to narrow the result.
   */
  List<RemessaBanco> lista(Date dataInicio, Date dataFim, int nLoja, int contabilizado, Map.Entry<Integer, Integer>[] planosGruposESubs) throws DAOException;
}
