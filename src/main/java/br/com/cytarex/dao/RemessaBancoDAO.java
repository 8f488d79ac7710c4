package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.RemessaBanco;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Read access to RemessaBanco records by period, company and store.
 */
public interface RemessaBancoDAO {

  List<RemessaBanco> lista(Date dataInicio, Date dataFim, int empresa, int loja) throws DAOException;

  /**
   * Each entry pairs two integers used to narrow the result by bank and account.
   */
  List<RemessaBanco> lista(Date dataInicio, Date dataFim, int empresa, int loja, Map.Entry<Integer, Integer>[] bancosContas) throws DAOException;
}
