/*
 * Reads user rows from the usuario table, joined to tema_padrao and perfil_usuario, and writes new
 * password values, all over the single JDBC Connection given to the constructor. The three read
 * methods that map rows use the same column list and the same mapping to Usuario: timestamp text
 * is parsed with a yyyy-MM-dd HH:mm:ss pattern, and theme and profile names become enum constants.
 * Each method opens its own PreparedStatement, and ResultSet when it reads, and closes them in
 * finally. SQL and date-parse failures are rethrown as DAOException carrying the stack trace as
 * text.
 */
package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.PERFIL_USUARIO;
import br.com.cytarex.modelo.TEMA_PADRAO;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.utils.ExceptionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UsuarioDAOJDBC implements UsuarioDAO {

    /**
     * Owned by the caller: no method here closes or commits it, so whether an update persists
     * depends on the auto-commit mode and transaction the caller set on this connection.
     */
    private Connection conDB;

    public UsuarioDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    /**
     * Stores the given string unchanged in senha for the row whose id_usuario matches. Returns
     * true when one or more rows changed and false when none did; for example, an id with no row
     * updates 0 rows and gives false.
     */
    @Override
    public boolean atualizaSenha(Integer idUsuario, String senha) throws DAOException {
	PreparedStatement stmt = null;
	try {
	    String sql = "UPDATE usuario SET senha = ? WHERE id_usuario = ?;";
	    stmt = conDB.prepareStatement(sql);
	    stmt.setString(1, senha);
	    stmt.setInt(2, idUsuario);
	    int rows = stmt.executeUpdate();

	    // Returning here still runs the finally block, so the statement is closed on the false
	    // path too.
	    if (rows <= 0) {
		return false;
	    }
	} catch (SQLException sqlException) {
	    throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
	} finally {
	    try {
		// If prepareStatement threw, stmt is still null. The NullPointerException from close is
		// caught by the broad catch below and only printed, so the DAOException from the catch
		// above still propagates.
		stmt.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
	    }
	}
	// Reached only after executeUpdate reported at least one changed row.
	return true;
    }

    /**
     * Returns every user whose id_empresa equals the argument, in the order the database yields
     * them. The result is an empty list, never null, when no user matches.
     */
    @Override
    public List<Usuario> listaPorEmpresa(int idEmpresa) throws DAOException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
            // Left joins keep users that have no theme or profile; tema or perfil is then null
            // and the user is returned with no theme or profile.
            String sql = "SELECT u.id_usuario as id_usuario, u.id_empresa as id_empresa, u.nome as nome, u.email as email, u.senha as senha, u.telefone as telefone, u.data_cadastro as data_cadastro, "
                    + "u.data_ultimo_acesso as data_ultimo_acesso, u.data_ultima_alteracao as data_ultima_alteracao, u.ativo as ativo, t.nome as tema, p.descricao as perfil "
		    + "FROM usuario u left join tema_padrao t on u.id_tema_padrao = t.id_tema_padrao left join perfil_usuario p on u.id_perfil_usuario = p.id_perfil_usuario "
		    + "WHERE u.id_empresa = ?;";
	    stmt = conDB.prepareStatement(sql);
	    stmt.setInt(1, idEmpresa);
	    rs = stmt.executeQuery();
            
            // A local formatter per call means concurrent calls never share one SimpleDateFormat
            // instance. The same pattern is applied to all three timestamp columns below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    List<Usuario> list = new ArrayList<>();

	    // Each row becomes a fresh Usuario. A failure on any row abandons the whole list,
	    // including rows already mapped.
	    while (rs.next()) {
                Usuario usuario = new Usuario();
                usuario.setIdUsuario(rs.getInt("id_usuario"));
                usuario.setIdEmpresa(rs.getInt("id_empresa"));
                usuario.setNome(rs.getString("nome"));
                usuario.setEmail(rs.getString("email"));
                usuario.setSenha(rs.getString("senha"));
                usuario.setTelefone(rs.getString("telefone"));
                // parse reads the pattern from the start of the text. Text that does not begin in
                // that shape throws ParseException, which the catch below wraps.
                usuario.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                // A SQL NULL here leaves the field null instead of reaching parse.
                usuario.setDataUltimoAcesso(rs.getString("data_ultimo_acesso") != null ? sdf.parse(rs.getString("data_ultimo_acesso")) : null);
                usuario.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                // With JDBC, getBoolean returns false for a SQL NULL, so a missing ativo reads as
                // inactive.
                usuario.setAtivo(rs.getBoolean("ativo"));
                // The joined name must match an enum constant exactly, case included. Otherwise
                // valueOf throws IllegalArgumentException, which neither catch handles, so it
                // leaves the method unwrapped after the finally block runs.
                usuario.setTema_padrao(rs.getString("tema") != null ? TEMA_PADRAO.valueOf(rs.getString("tema")) : null);
                usuario.setPerfil_usuario(rs.getString("perfil") != null ? PERFIL_USUARIO.valueOf(rs.getString("perfil")) : null);

                list.add(usuario);
	    }
	    // Returned from inside try, so finally closes rs and stmt before the caller receives the
	    // list.
	    return list;
        } catch (ParseException parseException) {
            // A malformed timestamp in any row ends the call here; the caller gets no partial
            // list.
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
	} catch (SQLException sqlException) {
	    throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
	} finally {
	    try {
		// rs is closed before stmt. If the query never ran, rs is null, and the resulting
		// exception is only printed.
		rs.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
	    }
	    try {
		// Runs even when closing rs failed, because each close has its own try.
		stmt.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
	    }
	}
    }

    /**
     * Same column list and row mapping as listaPorEmpresa but with no WHERE clause, so it returns
     * users of every empresa. The result is an empty list when the table has no rows.
     */
    @Override
    public List<Usuario> lista() throws DAOException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
            String sql = "SELECT u.id_usuario as id_usuario, u.id_empresa as id_empresa, u.nome as nome, u.email as email, u.senha as senha, u.telefone as telefone, u.data_cadastro as data_cadastro, "
                    + "u.data_ultimo_acesso as data_ultimo_acesso, u.data_ultima_alteracao as data_ultima_alteracao, u.ativo as ativo, t.nome as tema, p.descricao as perfil "
		    + "FROM usuario u left join tema_padrao t on u.id_tema_padrao = t.id_tema_padrao left join perfil_usuario p on u.id_perfil_usuario = p.id_perfil_usuario;";
	    stmt = conDB.prepareStatement(sql);
	    rs = stmt.executeQuery();
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    List<Usuario> list = new ArrayList<>();

	    while (rs.next()) {
                Usuario usuario = new Usuario();
                usuario.setIdUsuario(rs.getInt("id_usuario"));
                usuario.setIdEmpresa(rs.getInt("id_empresa"));
                usuario.setNome(rs.getString("nome"));
                usuario.setEmail(rs.getString("email"));
                usuario.setSenha(rs.getString("senha"));
                usuario.setTelefone(rs.getString("telefone"));
                // Same parsing rule as in listaPorEmpresa: the text must begin with the yyyy-MM-dd
                // HH:mm:ss shape or ParseException aborts the whole list.
                usuario.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                usuario.setDataUltimoAcesso(rs.getString("data_ultimo_acesso") != null ? sdf.parse(rs.getString("data_ultimo_acesso")) : null);
                usuario.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                usuario.setAtivo(rs.getBoolean("ativo"));
                usuario.setTema_padrao(rs.getString("tema") != null ? TEMA_PADRAO.valueOf(rs.getString("tema")) : null);
                usuario.setPerfil_usuario(rs.getString("perfil") != null ? PERFIL_USUARIO.valueOf(rs.getString("perfil")) : null);

                list.add(usuario);
	    }
	    // Like listaPorEmpresa, the list is complete only if every row mapped; any failure throws
	    // instead.
	    return list;
        } catch (ParseException parseException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
	} catch (SQLException sqlException) {
	    throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
	} finally {
	    try {
		rs.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
	    }
	    try {
		stmt.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
	    }
	}
    }

    /**
     * Looks up one user by id and returns it, or null when no row matches. Only the first returned
     * row is mapped.
     */
    @Override
    public Usuario buscaPorId(Integer idUsuario) throws DAOException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    String sql = "SELECT u.id_usuario as id_usuario, u.id_empresa as id_empresa, u.nome as nome, u.email as email, u.senha as senha, u.telefone as telefone, u.data_cadastro as data_cadastro, "
                    + "u.data_ultimo_acesso as data_ultimo_acesso, u.data_ultima_alteracao as data_ultima_alteracao, u.ativo as ativo, t.nome as tema, p.descricao as perfil "
		    + "FROM usuario u left join tema_padrao t on u.id_tema_padrao = t.id_tema_padrao left join perfil_usuario p on u.id_perfil_usuario = p.id_perfil_usuario "
		    + "WHERE u.id_usuario like ?;";

	    stmt = conDB.prepareStatement(sql);
	    stmt.setInt(1, idUsuario);

	    rs = stmt.executeQuery();

	    // Stays null when the query returns no row, and that null is the result for an unknown id.
	    Usuario usuario = null;
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    // An if, not a loop: any rows after the first are never read.
	    if (rs.next()) {
                usuario = new Usuario();
                usuario.setIdUsuario(rs.getInt("id_usuario"));
                usuario.setIdEmpresa(rs.getInt("id_empresa"));
                usuario.setNome(rs.getString("nome"));
                usuario.setEmail(rs.getString("email"));
                usuario.setSenha(rs.getString("senha"));
                usuario.setTelefone(rs.getString("telefone"));
                usuario.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                usuario.setDataUltimoAcesso(rs.getString("data_ultimo_acesso") != null ? sdf.parse(rs.getString("data_ultimo_acesso")) : null);
                usuario.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                usuario.setAtivo(rs.getBoolean("ativo"));
                usuario.setTema_padrao(rs.getString("tema") != null ? TEMA_PADRAO.valueOf(rs.getString("tema")) : null);
                usuario.setPerfil_usuario(rs.getString("perfil") != null ? PERFIL_USUARIO.valueOf(rs.getString("perfil")) : null);
	    }
	    // Returned before finally runs, so the statement and result set are closed after the value
	    // is fixed.
	    return usuario;
        } catch (ParseException parseException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
	} catch (SQLException sqlException) {
	    throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
	} finally {
	    try {
		// Same close order as in the list methods: result set first, then statement, each failure
		// only printed.
		rs.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
	    }
	    try {
		stmt.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
	    }
	}
    }

    /**
     * Returns the user whose email equals the argument, or null when none does. If several rows
     * share the email, only the first one returned is mapped.
     */
    @Override
    public Usuario buscaPorEmail(String email) throws DAOException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    String sql = "SELECT u.id_usuario as id_usuario, u.id_empresa as id_empresa, u.nome as nome, u.email as email, u.senha as senha, u.telefone as telefone, u.data_cadastro as data_cadastro, "
                    + "u.data_ultimo_acesso as data_ultimo_acesso, u.data_ultima_alteracao as data_ultima_alteracao, u.ativo as ativo, t.nome as tema, p.descricao as perfil "
		    + "FROM usuario u left join tema_padrao t on u.id_tema_padrao = t.id_tema_padrao left join perfil_usuario p on u.id_perfil_usuario = p.id_perfil_usuario "
		    + "WHERE u.email = ?;";

	    stmt = conDB.prepareStatement(sql);
	    // The email is bound as the only parameter, so its text is compared as a value and never
	    // becomes part of the SQL.
	    stmt.setString(1, email);

	    rs = stmt.executeQuery();

	    Usuario usuario = null;
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	    // As in buscaPorId, only the first row is mapped.
	    if (rs.next()) {
                usuario = new Usuario();
                usuario.setIdUsuario(rs.getInt("id_usuario"));
                usuario.setIdEmpresa(rs.getInt("id_empresa"));
                usuario.setNome(rs.getString("nome"));
                usuario.setEmail(rs.getString("email"));
                usuario.setSenha(rs.getString("senha"));
                usuario.setTelefone(rs.getString("telefone"));
                usuario.setDataCadastro(sdf.parse(rs.getString("data_cadastro")));
                usuario.setDataUltimoAcesso(rs.getString("data_ultimo_acesso") != null ? sdf.parse(rs.getString("data_ultimo_acesso")) : null);
                usuario.setDataUltimaAlteracao(rs.getString("data_ultima_alteracao") != null ? sdf.parse(rs.getString("data_ultima_alteracao")) : null);
                usuario.setAtivo(rs.getBoolean("ativo"));
                usuario.setTema_padrao(rs.getString("tema") != null ? TEMA_PADRAO.valueOf(rs.getString("tema")) : null);
                // A null perfil, meaning no matching perfil_usuario row or no profile id, leaves
                // the profile unset. Any other text must name a PERFIL_USUARIO constant exactly.
                usuario.setPerfil_usuario(rs.getString("perfil") != null ? PERFIL_USUARIO.valueOf(rs.getString("perfil")) : null);
	    }
	    // Null here means no user has this exact email. The caller must check for null before
	    // using the result.
	    return usuario;
        }catch (ParseException parseException) {
            throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(parseException), null);
	} catch (SQLException sqlException) {
	    // Connection or query errors reach the caller only as DAOException with the SQL stack
	    // trace as text, never as SQLException.
	    throw new DAOException("Ocorreu uma falha!", TIPO_LOG.ERRO, ExceptionUtils.getStackTraceAsString(sqlException), null);
	} finally {
	    try {
		rs.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do ResultSet em ").append(this.getClass()).toString());
	    }
	    try {
		// Closed last. A null stmt from a failed prepareStatement only prints this message.
		stmt.close();
	    } catch (Exception exception) {
		System.err.println(new StringBuilder("Erro no fechamento do PreparedStatement em ").append(this.getClass()).toString());
	    }
	}
    }

}
