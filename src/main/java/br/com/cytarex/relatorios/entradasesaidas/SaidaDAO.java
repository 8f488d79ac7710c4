/*
 * Contract for loading exit movements of a store and period, optionally limited to given barcodes.
 */
package br.com.cytarex.relatorios.entradasesaidas;

import br.com.cytarex.exceptions.DAOException;

import java.util.Date;
import java.util.List;

public interface SaidaDAO {

    List<Saida> listaPorLojaEPeriodo(int nLoja, Date dataInicial, Date dataFinal,
                                     String... codigosBarra) throws DAOException;

}
