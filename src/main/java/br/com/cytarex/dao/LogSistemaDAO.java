/*
 * Declares the operations for storing system log records and for finding them by code, by log
 * type, by a single date or by a date range.
 */
package br.com.cytarex.dao;

import br.com.cytarex.modelo.LogSistema;
import br.com.cytarex.modelo.TIPO_LOG;

import java.util.ArrayList;
import java.util.Date;

public interface LogSistemaDAO {

	LogSistema inserir(LogSistema logSistema);

	LogSistema buscarPorCod(Integer codLogSistema);

	ArrayList<LogSistema> listarPorTipo(TIPO_LOG tipo_log);

	ArrayList<LogSistema> listarPorData(Date dataRegistro);

	ArrayList<LogSistema> listarPorEntre(Date dataDe, Date dataAte);

}
