/*
 * Updates an existing competitor's name and address for the session's company inside a transaction
 * on conDB with auto-commit off. The stored record is loaded first to confirm it exists and
 * belongs to the session's company, and its active flag is copied onto the incoming object so the
 * edit cannot change it. Name and address are validated before the single DAO edit and commit.
 * SQL, DAO and connection failures go through ExceptionUtils, while validation RNExceptions
 * propagate directly.
 */
package br.com.cytarex.pesquisa.precos;

import br.com.cytarex.connectionfactory.ConnectionFactory;
import br.com.cytarex.dao.ConcorrenteDAO;
import br.com.cytarex.dao.ConcorrenteDAOJDBC;
import br.com.cytarex.exceptions.ConnectionException;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Concorrente;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.utils.Configuration;
import br.com.cytarex.utils.ExceptionUtils;
import br.com.cytarex.utils.LOG;
import br.com.cytarex.utils.SessionObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

public class EditarConcorrenteRN {

    private SessionObject sessionObject;

    public EditarConcorrenteRN(SessionObject sessionObject) {

        this.sessionObject = sessionObject;

    }

    /**
     * Mutates the passed Concorrente: an empty address becomes null and ativo is overwritten.
     * Commit is only reached after every check and the DAO edit succeed.
     */
    public void edita(Concorrente concorrente) throws RNException {

        Connection conDB = null, conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB.setAutoCommit(false);

            if (concorrente.getIdConcorrente() == null) {

                throw new RNException("Este concorrente não existe!", TIPO_LOG.ATIVIDADE,
                        "Id " + concorrente.getNome() + " para edição de concorrente é inválido!", LOG.USUARIO);

            }

            ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);

            // The stored record drives three things: the existence check, the company check and
            // the preserved active flag.
            Concorrente concorrenteAntigo = concorrenteDAO.buscaPorId(concorrente.getIdConcorrente());

            if (concorrenteAntigo == null) {

                throw new RNException("Este concorrente não existe!", TIPO_LOG.ATIVIDADE,
                        "Concorrente com id: " + concorrente.getIdConcorrente() + " não existe para ser editado!",
                        LOG.USUARIO);

            } else if (!Objects.equals(concorrenteAntigo.getIdEmpresa(), sessionObject.getEmpresa().getIdEmpresa())) {

                throw new RNException("Concorrente inválido!", TIPO_LOG.ATIVIDADE,
                        "Usuário com id " + sessionObject.getUsuario().getIdUsuario() + " não pode editar concorrente com id "
                        + concorrenteAntigo.getIdConcorrente() + " porque ele não pertence a sua empresa!", LOG.USUARIO);

            }

            // Name is required and must be 1 to 50 characters; a null name is rejected before
            // length is read.
            if (concorrente.getNome() == null || concorrente.getNome().isEmpty() || concorrente.getNome().length() > 50) {

                throw new RNException("Nome inválido, não pode ser vazio nem ultrapassar 50 caracteres!",
                        TIPO_LOG.ATIVIDADE, "Nome " + concorrente.getNome() + " é inválido!",
                        LOG.USUARIO);

            }

            // Address is optional. Null stays null, an empty string is stored as null, and more
            // than 50 characters is rejected. Example: "" becomes null, while a 51-character
            // address throws.
            if (concorrente.getEndereco() != null) {

                if (concorrente.getEndereco().length() > 50) {

                    throw new RNException("Endereço inválido, não pode ultrapassar 50 caracteres!",
                            TIPO_LOG.ATIVIDADE, "Endereço " + concorrente.getEndereco() + " é inválido!",
                            LOG.USUARIO);

                } else if (concorrente.getEndereco().isEmpty()) {

                    concorrente.setEndereco(null);

                }

            }

            
            // Active state always comes from the stored record, whatever the caller sent.
            concorrente.setAtivo(concorrenteAntigo.isAtivo());
            
            concorrenteDAO.edita(concorrente);

            conDB.commit();

        } catch (SQLException sqlException) {

            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

        } catch (DAOException daoException) {

            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {

            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } finally {

            // Closes are independent so a null or failing conDB still lets the log connection be
            // closed.
            try {

                conDB.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechamento de conexão com banco de dados em " + this.getClass());

            }

            try {

                conServerDBLogs.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechmaneto da conexão com banco de dados em " + this.getClass());

            }

        }

    }

}
