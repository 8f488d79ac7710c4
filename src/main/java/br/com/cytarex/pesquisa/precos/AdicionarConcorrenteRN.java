/*
 * Validates a competitor and inserts it for the session's company inside one transaction,
 * committing only after the insert returns. Two connections are opened to the same system
 * database: conDB carries the transaction, and conServerDBLogs is handed to ExceptionUtils so each
 * failure kind is logged and rethrown as an RNException. Both connections are closed in finally
 * whatever the outcome.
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

/**
 * Cadastra um concorrente na empresa do usuário da sessão, com as mesmas regras de nome e endereço
 * da edição (EditarConcorrenteRN).
 */
public class AdicionarConcorrenteRN {

    /**
     * Supplies the company id stamped on each new competitor and the context passed to error
     * handling.
     */
    private SessionObject sessionObject;

    public AdicionarConcorrenteRN(SessionObject sessionObject) {

        this.sessionObject = sessionObject;

    }

    /**
     * Grava o concorrente para a empresa da sessão e devolve o id gerado. O nome deve ter de 1 a
     * 50 caracteres; o endereço é opcional, até 50 caracteres, e vazio é gravado como nulo.
     */
    public Integer adiciona(Concorrente concorrente) throws RNException {

        Connection conDB = null, conServerDBLogs = null;

        try {

            conServerDBLogs = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            conDB = ConnectionFactory.getDBConnection(Configuration.getSystemDBConf());
            // Auto-commit is off, so the insert stays pending until the explicit commit below.
            conDB.setAutoCommit(false);

            // The connections are already open at this point, so even this early rejection goes
            // through the logging path in the catch blocks.
            if (concorrente == null) {

                throw new RNException("Não foi possível realizar esta operação!", TIPO_LOG.ATIVIDADE,
                        "Não é possível cadastrar um concorrente nulo!", LOG.USUARIO);

            }

            // Lengths are counted on the string as given, with no trimming. For example, a
            // 51-character name is rejected and a 1-character name passes.
            if (concorrente.getNome() == null || concorrente.getNome().isEmpty() || concorrente.getNome().length() > 50) {

                throw new RNException("Nome inválido, não pode ser vazio nem ultrapassar 50 caracteres!",
                        TIPO_LOG.ATIVIDADE, "Nome " + concorrente.getNome() + " é inválido para cadastro de concorrente!",
                        LOG.USUARIO);

            }

            // A null address is allowed and skips both checks.
            if (concorrente.getEndereco() != null) {

                if (concorrente.getEndereco().length() > 50) {

                    throw new RNException("Endereço inválido, não pode ultrapassar 50 caracteres!",
                            TIPO_LOG.ATIVIDADE, "Endereço " + concorrente.getEndereco() + " é inválido para cadastro de concorrente!",
                            LOG.USUARIO);

                } else if (concorrente.getEndereco().isEmpty()) {

                    // An empty address is normalised to null so the row stores no value rather
                    // than an empty string.
                    concorrente.setEndereco(null);

                }

            }

            // The company always comes from the session, overwriting any idEmpresa already set on
            // the argument.
            concorrente.setIdEmpresa(sessionObject.getEmpresa().getIdEmpresa());

            ConcorrenteDAO concorrenteDAO = new ConcorrenteDAOJDBC(conDB);

            Integer idConcorrente = concorrenteDAO.adiciona(concorrente);

            // The commit is reached only when every check passed and the DAO returned an id.
            conDB.commit();

            return idConcorrente;

        } catch (SQLException sqlException) {

            throw ExceptionUtils.trataException(sqlException, conServerDBLogs, sessionObject);

        } catch (DAOException daoException) {

            throw ExceptionUtils.trataDAOException(daoException, conServerDBLogs, sessionObject);

        } catch (ConnectionException connectionException) {

            throw ExceptionUtils.trataConnectionException(connectionException, conServerDBLogs, sessionObject);

        } catch (RNException rnException) {

            // RNExceptions thrown by the checks above land here too, so validation errors are
            // logged like the other kinds.
            throw ExceptionUtils.trataRNException(rnException, conServerDBLogs, sessionObject);

        } finally {

            // If opening a connection failed, conDB is still null; the resulting exception is
            // caught here and only printed.
            try {

                conDB.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechamento de conexão com banco de dados em " + this.getClass());

            }

            try {

                conServerDBLogs.close();

            } catch (Exception exception) {

                System.err.println("Erro no fechamento da conexão com banco de dados em " + this.getClass());

            }

        }

    }

}
