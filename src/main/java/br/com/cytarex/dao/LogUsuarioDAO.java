/*
 * Declares the operations for storing user log records tied to a company and a user, and for
 * finding them by code, by user and company, or by log type together with user and company.
 */
package br.com.cytarex.dao;

import br.com.cytarex.modelo.LogUsuario;
import br.com.cytarex.modelo.TIPO_LOG;

import java.util.ArrayList;

public interface LogUsuarioDAO {

	LogUsuario inserir(LogUsuario logUsuario);

	LogUsuario buscarPorCod(Integer codLogUsuario);

	ArrayList<LogUsuario> listarPorUsuarioEmpresa(Integer codUsuario, Integer codEmpresa);

	ArrayList<LogUsuario> listarPorTipoLogUsuarioEmpresa(TIPO_LOG tipo_log, Integer codUsuario, Integer codEmpresa);

}
