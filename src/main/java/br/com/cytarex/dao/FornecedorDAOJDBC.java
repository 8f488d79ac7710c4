/*
 * Loads suppliers from the fornecedor table over a caller-supplied JDBC connection and turns each
 * row into a Fornecedor through criaFornecedor, the single place that maps columns to fields.
 * Every public method follows the same sequence: prepare the statement, bind any parameter,
 * execute, read the rows, then in finally close the ResultSet and the statement. Each close has
 * its own try, so one failed close does not skip the other. SQLException becomes a DAOException
 * with the stack trace as text. The list queries sort by nome; the map and single-row lookups do
 * not.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.Fornecedor;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.GeneralUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FornecedorDAOJDBC implements FornecedorDAO{

    /**
     * Borrowed from the caller and never closed by this class; every method runs its statement on
     * it.
     */
    private Connection conDB;

    public FornecedorDAOJDBC(Connection conDB) {
            this.conDB = conDB;
    }


    @Override
    public List<Fornecedor> listaPorCod(int[] codsFornecedores) throws DAOException {
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                    // The IN list is spliced into the SQL text rather than bound as parameters,
                    // because the number of codes varies with the array length. Its exact text
                    // comes from GeneralUtils.separaPorVirgulas, so whether an empty array yields
                    // valid SQL depends on that helper.
                    String sql = new StringBuilder("SELECT * FROM fornecedor WHERE codFornec in (")
                            .append(GeneralUtils.separaPorVirgulas(codsFornecedores)).append(")")
                            .append(" ORDER BY nome;").toString();

                    stmt = conDB.prepareStatement(sql);
                    rs = stmt.executeQuery();

                    List<Fornecedor> list = new ArrayList<Fornecedor>();

                    // Codes with no matching supplier are simply absent. The result follows nome
                    // order, not the order of the input array.
                    while(rs.next()){
                            list.add(criaFornecedor(rs));
                    }

                    return list;
            } catch (SQLException sqlException) {
                    throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
            } finally {
                    // If preparation or execution failed before rs was assigned, rs.close() throws
                    // NullPointerException. This catch swallows it after printing, and the
                    // DAOException thrown in the try still propagates.
                    try {
                            rs.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
                    }
                    try {
                            stmt.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
                    }
            }
    }

    @Override
    public List<Fornecedor> lista() throws DAOException {
            // Returns deactivated suppliers too, since no filter on codDesativado is applied.
            String sql = "SELECT * FROM fornecedor ORDER BY nome;";

            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                    stmt = conDB.prepareStatement(sql);
                    rs = stmt.executeQuery();

                    List<Fornecedor> list = new ArrayList<Fornecedor>();

                    while(rs.next()){
                            list.add(criaFornecedor(rs));
                    }

                    return list;
            } catch (SQLException sqlException) {
                    throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
            } finally {
                    try {
                            rs.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
                    }
                    try {
                            stmt.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
                    }
            }
    }

    @Override
    public Map<Integer, Fornecedor> mapeiaComCodFornecedor() throws DAOException {
            String sql = "SELECT * FROM fornecedor;";

            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                    stmt = conDB.prepareStatement(sql);
                    rs = stmt.executeQuery();

                    Map<Integer, Fornecedor> map = new HashMap<Integer, Fornecedor>();

                    // Keyed by codFornec. If two rows share a code, the later row read replaces
                    // the earlier one, and the HashMap keeps no ordering.
                    while(rs.next()){
                            Fornecedor fornecedor = criaFornecedor(rs);
                            map.put(fornecedor.getCodFornecedor(), fornecedor);
                    }

                    return map;
            } catch (SQLException sqlException) {
                    throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
            } finally {
                    try {
                            rs.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
                    }
                    try {
                            stmt.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
                    }
            }
    }

    @Override
    public Fornecedor buscaPorCodFornecedor(Integer codFornecedor) throws DAOException {
            // setInt unboxes codFornecedor, so a null argument throws NullPointerException. That
            // is not an SQLException, so it reaches the caller unwrapped.
            String sql = "SELECT * FROM fornecedor WHERE CodFornec = ?;";

            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                    stmt = conDB.prepareStatement(sql);
                    stmt.setInt(1, codFornecedor);
                    rs = stmt.executeQuery();

                    Fornecedor fornecedor = null;
                    // Only the first row is read; with no match the method returns null instead of
                    // throwing.
                    if(rs.next()){
                            fornecedor = criaFornecedor(rs);
                    }

                    return fornecedor;
            } catch (SQLException sqlException) {
                    throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
            } finally {
                    try {
                            rs.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
                    }
                    try {
                            stmt.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
                    }
            }
    }

    @Override
    public Fornecedor buscaPorNome(String nome) throws DAOException {
            String sql = "SELECT * FROM fornecedor WHERE nome = ?;";

            PreparedStatement stmt = null;
            ResultSet rs = null;

            try {
                    stmt = conDB.prepareStatement(sql);
                    stmt.setString(1, nome);
                    rs = stmt.executeQuery();

                    Fornecedor fornecedor = null;
                    // Matches nome exactly. If several suppliers share the name, the query has no
                    // ORDER BY, so the database decides which one comes back; no match returns
                    // null.
                    if(rs.next()){
                            fornecedor = criaFornecedor(rs);
                    }

                    return fornecedor;
            } catch (SQLException sqlException) {
                    throw new DAOException("Ocorreu uma falha!",TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException),null);
            } finally {
                    try {
                            rs.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
                    }
                    try {
                            stmt.close();
                    } catch (Exception e) {
                            System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());
                    }
            }
    }

    /**
     * Reads the current row only, so callers must have advanced rs with next() first. getInt,
     * getBoolean and getString give 0, false and null for SQL NULL. An absent tipo or simples
     * therefore reads as 0, and an absent codDesativado as not deactivated.
     */
    private Fornecedor criaFornecedor(ResultSet rs) throws SQLException {
            Fornecedor fornecedor = new Fornecedor();
            fornecedor.setBairro(rs.getString("bairro"));
            fornecedor.setCelular(rs.getString("celular"));
            fornecedor.setCep(rs.getString("cep"));
            fornecedor.setCidade(rs.getString("cidade"));
            fornecedor.setCnpj(rs.getString("cnpj"));
            fornecedor.setCodFornecedor(rs.getInt("codFornec"));
            fornecedor.setCodMunicipio(rs.getString("codMunicipio"));
            fornecedor.setComplemento(rs.getString("complemento"));
            fornecedor.setContato(rs.getString("contato"));
            fornecedor.setDesativado(rs.getBoolean("codDesativado"));
            fornecedor.setEmail(rs.getString("email"));
            fornecedor.setEndereco(rs.getString("endereco"));
            fornecedor.setFax(rs.getString("fax"));
            fornecedor.setFone(rs.getString("fone"));
            fornecedor.setIe(rs.getString("ie"));
            fornecedor.setNome(rs.getString("nome"));
            fornecedor.setNumero(rs.getString("numero"));
            fornecedor.setTipo(rs.getInt("tipo"));
            fornecedor.setUf(rs.getString("uf"));
            fornecedor.setSimples(rs.getInt("simples"));

            return fornecedor;
    }
}
