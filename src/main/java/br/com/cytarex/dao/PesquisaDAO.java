package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Pesquisa;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Data access contract for Pesquisa. Every method reports database failures as DAOException.
 */
public interface PesquisaDAO {
    
    ArrayList<Pesquisa> lista() throws DAOException;
    
    ArrayList<Pesquisa> listaPorEmpresa(Integer idEmpresa) throws DAOException;
    
    /**
     * Lista as pesquisas da empresa que tenham o nome parecido com o informado.
     * 
     * @param idEmpresa id da empresa das pesquisas
     * @param nome o nome da pesquisa a ser comparado com o campo no banco
     * @return uma lista de pesquisas
     * @throws DAOException 
     */
    ArrayList<Pesquisa> listaPorEmpresaENomeLike(Integer idEmpresa, String nome) throws DAOException;
    
    /** Mapeia todas as pesquisas utilizando como chave no Map o idPesquisa
     * 
     * @return HashMap um HashMap das pesquisas mapeadas utilizando como chave o idPesquisa 
     * @throws DAOException 
     **/
    HashMap<Integer, Pesquisa> mapeiaComId() throws DAOException;

    /**
     * Mapeia somente as pesquisas disponiveis aos usuarios, utilizando como chave o idPesquisa.
     * 
     * @throws DAOException 
     */
    HashMap<Integer, Pesquisa> mapeiaComIdAsDisponiveis() throws DAOException;
    
    /**
     * Returns the id generated for the new pesquisa.
     */
    Integer insere(Pesquisa pesquisa) throws DAOException;
    
    /**
     * Same date-range filter as listaComDataInicioEntre, restricted to one empresa.
     */
    ArrayList<Pesquisa> listaPorEmpresaComDataInicioEntre(Integer idEmpresa, Date dataInicial, Date dataFinal) throws DAOException;
    
    ArrayList<Pesquisa> listaComDataInicioEntre(Date dataInicial, Date dataFinal) throws DAOException;
    
    /**
     * Filters on the end date, not the start date, within the given range. The result is
     * restricted to one empresa.
     */
    ArrayList<Pesquisa> listaPorEmpresaComDataFimEntre(Integer idEmpresa, Date dataInicial, Date dataFinal) throws DAOException;
    
    ArrayList<Pesquisa> listaComDataFimEntre(Date dataInicial, Date dataFinal) throws DAOException;
    
    /**
     * Looks up a single pesquisa by its idPesquisa.
     */
    Pesquisa buscaPorId(Integer idPesquisa) throws DAOException;
}
