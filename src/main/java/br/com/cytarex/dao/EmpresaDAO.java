package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Empresa;

import java.util.List;

/**
 * Define as operações que vamos permitir na entidade Empresa
 */
public interface EmpresaDAO {

	/**
	 * The rule for which companies count as active is defined by the implementation.
	 */
	List<Empresa> listaAtivas() throws DAOException;

	List<Empresa> lista() throws DAOException;

	/**
	 * Despite the parameter name, the argument is used as the company identifier.
	 */
	Empresa buscaPorId(Integer idCliente) throws DAOException;
}
