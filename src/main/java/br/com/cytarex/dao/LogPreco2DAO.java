package br.com.cytarex.dao;

import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.modelo.LogPreco2;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface de operações para objetos da classe {@link LogPreco2}.
 */
public interface LogPreco2DAO {
	/**
	 * Grava um log em uma tabela MySQL de acordo com o objeto {@link LogPreco2} fornecido, gerando uma chave primária
	 * para o registro.<br>
	 * Este método deve receber um novo objeto {@link LogPreco2} sem a chave primária preenchida (nLog = 0);
	 * 
	 * @param log objeto do tipo {@link LogPreco2} 
	 * @return o número de registros feitos.
	 */
	Integer adiciona(LogPreco2 log) throws DAOException;
	/**
	 * Mapeia os logs de uma tabela de acordo com o período de realização fornecido para um determinado schema
	 * onde as chaves são mapeadas por seus respectivos códigos de barra e os valores são registros desses mesmos
	 * códigos de barra.
	 * 
	 * @param dataInicial		<code>java.util.Date</code> inicial do período desejado.
	 * @param dataFinal			<code>java.util.Date</code> foinal do período desejado.
	 * @param loja				Código da loja em que ocorreu a alteração, pode ser 0.
	 * @return					Um <code>Map</code> referente aos logs mapeados em formato <codigoBarra, List<LogPreco2>>.
	 * @throws DAOException
	 */
	Map<String, List<LogPreco2>> mapeiaLogsComCodigoBarra(
			Date dataInicial, 
			Date dataFinal,
			int loja) throws DAOException;
	/**
	 * Techo basicamente idêntico ao método {@link LogPreco2DAO#mapeiaLogsComCodigoBarra(Date, Date, int)}, único
	 * diferencial é o parâmetro <code>String[] schemas</code> onde devem ser colocados os nomes das tabelas que 
	 * possuam os dados.
	 * 
	 * O array não possui um tamanho prédefinido, mas pode ser utilzado para consultas em mais de uma tabela 
	 * ou schema.
	 * 
	 * @param dataInicial		<code>java.util.Date</code> inicial do período desejado.
	 * @param dataFinal			<code>java.util.Date</code> foinal do período desejado.
	 * @param schemas			Um <code>array String[]</code> com o nome das tabelas ou schemas em que
	 * 							há a intenção de buscar.
	 * @param loja				Código da loja em que ocorreu a alteração.
	 * @return					Um <code>Map</code> referente aos logs mapeados em formato <codigoBarra, List<LogPreco2>>.
	 * @throws DAOException
	 */
	Map<String, List<LogPreco2>> mapeiaLogsComCodigoBarra(
			Date dataInicial, 
			Date dataFinal, 
			String[] schemas,
			int loja) throws DAOException;
}
