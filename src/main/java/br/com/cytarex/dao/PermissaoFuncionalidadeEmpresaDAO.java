/*
 * Declares storage operations for permissions that tie a company to a feature, returned singly, as
 * a company's list, or keyed by feature id.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PermissaoFuncionalidadeEmpresa;

import java.util.List;
import java.util.Map;

public interface PermissaoFuncionalidadeEmpresaDAO {

    public boolean adiciona(PermissaoFuncionalidadeEmpresa permissaoFuncionalidadeEmpresa) throws DAOException;

    /**
     * Parameters come feature id first, then company id, the reverse of the order in the method
     * name.
     */
    public PermissaoFuncionalidadeEmpresa buscaPorEmpresaEFuncionalidade(final int idFuncionalidade, final int idEmpresa) throws DAOException;

    public List<PermissaoFuncionalidadeEmpresa> listaPorEmpresa(final int idEmpresa) throws DAOException;

    public Map<Integer, PermissaoFuncionalidadeEmpresa> mapeiaPorEmpresaComIdFuncionalidade(final int idEmpresa) throws DAOException;
}
