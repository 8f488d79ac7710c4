/*
 * Static helpers shared across the application: rounding and percentage arithmetic, currency and
 * number formatting, lenient parsing of numbers written with dot and comma separators, date range
 * checks and conversions between java.util.Date and java.time, naming of per-store monthly
 * database names of the form ln<store>mes<MM>, lookup of tax-rate entries in a code-keyed map,
 * copying Item fields into report item types, and permission checks against the database. No
 * method keeps state between calls; the only shared objects are the constant strings, patterns and
 * one DecimalFormat instance. The validation methods throw RNException carrying a user message, a
 * log type, a detail message and LOG.USUARIO. verificaPermissao queries three DAOs in a fixed
 * order: the feature, then the company permission, then the user permission for each store.
 */
package br.com.cytarex.utils;

import br.com.cytarex.dao.FuncionalidadeDAO;
import br.com.cytarex.dao.FuncionalidadeDAOJDBC;
import br.com.cytarex.dao.PermissaoFuncionalidadeEmpresaDAO;
import br.com.cytarex.dao.PermissaoFuncionalidadeEmpresaDAOJDBC;
import br.com.cytarex.dao.PermissaoFuncionalidadeUsuarioLojaDAO;
import br.com.cytarex.dao.PermissaoFuncionalidadeUsuarioLojaDAOJDBC;
import br.com.cytarex.dao.SefContribuinteDAO;
import br.com.cytarex.dao.SefContribuinteDAOJDBC;
import br.com.cytarex.exceptions.DAOException;
import br.com.cytarex.exceptions.RNException;
import br.com.cytarex.modelo.Empresa;
import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.modelo.Funcionalidade;
import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.ItemCompras;
import br.com.cytarex.modelo.PermissaoFuncionalidadeEmpresa;
import br.com.cytarex.modelo.PermissaoFuncionalidadeUsuarioLoja;
import br.com.cytarex.modelo.SefContribuinte;
import br.com.cytarex.modelo.St;
import br.com.cytarex.modelo.TIPO_LOG;
import br.com.cytarex.modelo.Usuario;
import br.com.cytarex.relatorios.acompanhantesmaisvendidos.ItemAcompanhante;
import br.com.cytarex.relatorios.vendas.horarios.ItemHorarios;

import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GeneralUtils {
	/**
	 * Fixed package prefixes exposed through the getters below; each ends with a dot, so a simple
	 * class name can be appended directly.
	 */
	private static final String openJsonPackage = "br.com.cytarex.logicas.json.abertas.";
	private static final String restrictJsonPackage = "br.com.cytarex.logicas.json.restritas.";
	private static final String restrictPdfPackage = "br.com.cytarex.logicas.pdf.restritas.";
	private static final String restrictExcelPackage = "br.com.cytarex.logicas.excel.restritas.";
	
	private static final String MOVIMENTACAO_VENDA_NFE = "VENDA";
	/**
	 * Shared formatter used by both formataMoeda overloads: always two decimals with thousands
	 * grouping, and the separator symbols come from the default locale since none are given. For
	 * example, 1234.5 becomes "1,234.50" under an English locale.
	 */
	private static final DecimalFormat formatoMoeda = new DecimalFormat("#,##0.00");
	/**
	 * Two digits, one letter, then any number of digits, such as "12T" or "07F1"; getSt uses only
	 * the first two characters as the map key.
	 */
	private static final String regexAlq1 = "\\d{2}[A-Za-z]\\d*";
	/**
	 * The literal "lAlq" followed by exactly two digits, such as "lAlq18"; getSt uses the text
	 * after the 'q' as the key.
	 */
	private static final String regexAlq2 = "(lAlq)\\d{2}";
	
	
	/**
	 * Rounds half-up to the requested scale, so 2.345 at scale 2 becomes 2.35; a null value is
	 * returned unchanged instead of throwing.
	 */
	public static BigDecimal getWithScale(BigDecimal valor, int scale) {
		if (valor != null) {
			return valor.setScale(scale, BigDecimal.ROUND_HALF_UP);
		}
		return valor;
	}
	
	/**
	 * Both bounds are inclusive, so a date equal to dataInicial or dataFinal counts as inside the
	 * range. None of the three dates may be null.
	 */
	public static boolean estaEntre(Date data, Date dataInicial, Date dataFinal) {
		if (data.compareTo(dataInicial) >= 0 && data.compareTo(dataFinal) <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds one date per calendar month, starting at dataInicial and adding a month each step
	 * while the date is not after dataFinal. For example, 15 Jan to 10 Mar yields 15 Jan and 15
	 * Feb, because 15 Mar falls past the end. Equal inputs yield a single date.
	 */
	public static List<Date> listaMesAnoEntre(Date dataInicial, Date dataFinal) {
		if (dataInicial.equals(dataFinal)) {
			Calendar finishCalendar = Calendar.getInstance();
			finishCalendar.setTime(dataFinal);
			finishCalendar.add(Calendar.HOUR, 1);
			dataFinal = finishCalendar.getTime();
		}
		Calendar beginCalendar = Calendar.getInstance();
		Calendar finishCalendar = Calendar.getInstance();
		beginCalendar.setTime(dataInicial);
		finishCalendar.setTime(dataFinal);
		List<Date> datas = new ArrayList<Date>();
		while (beginCalendar.before(finishCalendar) || beginCalendar.equals(finishCalendar)) {
			datas.add(beginCalendar.getTime());
			// Months are added cumulatively to the same calendar, so a clamped day carries
			// forward: 31 Jan becomes 29 Feb in a leap year, then 29 Mar, not 31 Mar.
			beginCalendar.add(Calendar.MONTH, 1);
		}
		return datas;
	}
	
	public static String getOpenJsonPackage() {
		return openJsonPackage;
	}

	public static String getRestrictJsonPackage() {
		return restrictJsonPackage;
	}

	public static String getRestrictPdfPackage() {
		return restrictPdfPackage;
	}

	public static String getRestrictExcelpackage() {
		return restrictExcelPackage;
	}

	public static String getMovimentacaoVendaNfe() {
		return MOVIMENTACAO_VENDA_NFE;
	}
	
	/**
	 * Returns the entry's valor when getSt finds a match, and 0.0 when nothing matches.
	 */
	public static double getPorcentagemAliquota(String alq, Map<String, St> mapSt) {
		St st = getSt(alq, mapSt);
		if (st != null) {
			return st.getValor();
		}
		return 0.0D;
	}
	
	/**
	 * Returns the entry's rel when getSt finds a match, and null when nothing matches.
	 */
	public static String getRelAliquota(String alq, Map<String, St> mapSts) {
		St st = getSt(alq, mapSts);
        if (st != null) {
            return st.getRel();
        }
        return null;
	}
	
	/**
	 * Resolves a tax-rate code to a map entry by trying rules in a fixed order and returning the
	 * first hit. The order is: the two-digit prefix, the two digits after "lAlq", then the FF/F1,
	 * NN/N1 and II/I1 groups. Within a group the "FF"-style key is preferred over its "F1"-style
	 * twin. For example, "12F1" first tries key "12"; if that is absent it still contains "F1", so
	 * it looks up "FF" and then "F1". A null alq throws on trim.
	 */
	private static St getSt(String alq, Map<String, St> mapSt) {
        alq = alq.trim();
        if (alq.matches(regexAlq1)) {
            St st = mapSt.get(alq.substring(0, 2));
            if (st != null) return st;
        }
        if (alq.matches(regexAlq2)) {
            St st = mapSt.get(alq.substring(alq.indexOf("q")+1, alq.length()));
            if (st != null) return st;
        }
        if (alq.contains("FF") || alq.contains("F1")) {
            St st = mapSt.get("FF");
            st = (st != null) ? st : mapSt.get("F1");
            if (st != null) return st;
        }
        if (alq.contains("NN") ||  alq.contains("N1")) {
            St st = mapSt.get("NN");
            st = (st != null) ? st : mapSt.get("N1") ;
            if (st != null) return st;
        }
        if (alq.contains("II") ||  alq.contains("I1")) {
            St st = mapSt.get("II");
            st = (st != null) ? st : mapSt.get("I1");
            if (st != null) return st;
        }
        return null;
    }
	
	/**
	 * Removes every character that is not 0-9, so "12.345-6" becomes "123456".
	 */
	public static String removeCaracteres(String texto) {
		return texto.replaceAll("[^0-9]","");
	}
	
	/**
	 * True only for one or more ASCII digits, so an empty string returns false.
	 */
	public static boolean soNumero(String texto) {
		return texto.matches("\\d+");
	}
	
	/**
	 * Wraps each string in double quotes and joins them with " , ", so {"a","b"} gives "a" and "b"
	 * quoted with " , " between them. An empty array gives "".
	 */
	public static String separaPorVirgulas(String[] strings) {
		String numsString = "";
		int tamanho = strings.length;
		for (int i = 0; i < tamanho; i++) {
			if (i == tamanho - 1) {
				numsString += "\"" + strings[i] + "\"";
			} else {
				numsString += "\"" + strings[i] + "\" , ";
			}
		}
		return numsString;
	}
	
	/**
	 * Joins with ", " and no trailing separator, so {1,2,3} gives "1, 2, 3". An empty array gives
	 * "".
	 */
	public static String separaPorVirgulas(long[] nums) {
		String numsString = "";
		int tamanho = nums.length;
		for (int i = 0; i < tamanho; i++) {
			if (i == tamanho - 1) {
				numsString += nums[i];
			} else {
				numsString += nums[i] + ", ";
			}
		}
		return numsString;
	}	
	
	/**
	 * Same joining rule as the long[] overload.
	 */
	public static String separaPorVirgulas(int[] nums) {
		String numsString = "";
		int tamanho = nums.length;
		for (int i = 0; i < tamanho; i++) {
			if (i == tamanho - 1) {
				numsString += nums[i];
			} else {
				numsString += nums[i] + ", ";
			}
		}
		return numsString;
	}
	
	public static boolean eEmailValido(String texto) {
		return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(texto).matches();
	}
	
	/**
	 * Parses the integer part of a number written with Brazilian-style separators and discards any
	 * decimals without rounding. For example, "1.234,56" joins "1" and "234" into 1234, "12,7"
	 * gives 12 and "12.7" gives 12. Text that is not all digits and contains neither separator
	 * returns null.
	 */
	public static Integer badStringToInt(String badString) {
		if (soNumero(badString)) {
			return Integer.valueOf(badString);
		} else if (badString.contains(".") && badString.contains(",")) {
			return Integer.valueOf(badString.substring(0, badString.indexOf(".")) + 
					badString.substring(badString.indexOf(".") + 1, badString.indexOf(",")));
		} else if (badString.contains(",")) {
			return Integer.valueOf(badString.substring(0, badString.indexOf(',')));
		} else if (badString.contains(".")) {
			return Integer.valueOf(badString.substring(0, badString.indexOf('.')));
		}
		return null;
	}
	
	/**
	 * Reads Brazilian-formatted decimals by dropping spaces and dots and turning the comma into a
	 * decimal point. For example, "1.234,56" becomes 1234.56, and an empty string becomes 0.0. A
	 * dot is always treated as grouping, so "12.5" reads as 125.0.
	 */
	public static Double badStringToDouble(String badString) {
		if(badString.isEmpty()) {
			badString = "0";
		}
		return Double.valueOf(badString.replace(" ", "").replace(".", "").replace(",", "."));
	}
	
	public static String formataMoeda(Double valor) {
		return formatoMoeda.format(valor);
	}
	
	public static String formataMoeda(BigDecimal valor) {
		return formatoMoeda.format(valor);
	}
	
	/**
	 * String.format uses the default locale, so the decimal mark may come out as ',' and is then
	 * replaced by the requested character. For example, 3.14159 with 2 places and '.' gives "3.14"
	 * even under a comma locale. No grouping is applied.
	 */
	public static String formataNumero(Double valor, int casasDecimais, char separadorDecimal) {
		return String.format("%." + casasDecimais +"f", valor).replace(',', separadorDecimal);
	}
	
	/**
	 * Fixed code table from the output code to the input code. Any code not listed returns an
	 * empty string, and a null argument throws because it is a switch on a String.
	 */
	public static String converterPisCofinsSaidaParaEntrada(String codPisCofinsSaida) {
		String cosPisCofinsEntrada;
		
		switch (codPisCofinsSaida) {
		case "01":
			cosPisCofinsEntrada = "50";
			break;
			
		case "04":
			cosPisCofinsEntrada = "70";
			break;
			
		case "06":
			cosPisCofinsEntrada = "73";
			break;
			
		case "07":
			cosPisCofinsEntrada = "31";
			break;
			
		case "09":
			cosPisCofinsEntrada = "74";
			break;
		
		default:
			cosPisCofinsEntrada = "";
			break;
		}
		
		return cosPisCofinsEntrada;
	}
	
	/**
	 * Skips the first two characters, then takes the longest all-digit prefix of the rest. For
	 * example, "ln12mes03" leaves "12mes03", and shrinking from the full length the first numeric
	 * prefix is "12", giving 12. If no digit follows, the loop reaches the empty prefix, which
	 * soNumero rejects, so the result is null.
	 */
	public static Integer descobreLojaDaBaseLnMes(String dataBase) {
		Integer nLoja = null;
		String aPartirDoNLoja = dataBase.substring(2, dataBase.length());
		for (int i = aPartirDoNLoja.length(); i >= 0; i--) {
			String novaParte = aPartirDoNLoja.substring(0, i);
			if (soNumero(novaParte)) {
				nLoja = Integer.valueOf(novaParte);
				break;
			}
		}
		return nLoja;
	}

	/**
	 * Only the month of the date is used, never the year, so store 3 in March gives "ln3mes03" for
	 * any year.
	 */
	public static String buscaBaseParaConsultaDeVendasPorData(Date data, Integer nLoja) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		return "ln" + nLoja + "mes" + sdf.format(data);
	}

	/**
	 * Produces the twelve names ln<store>mes01 through ln<store>mes12. Zero-padding the month
	 * keeps plain string order equal to month order.
	 */
	public static ArrayList<String> listaBasesParaConsultasLnMesPorLoja(Integer nLoja) {
		LinkedHashSet<String> setBases = new LinkedHashSet<>();
		for (int i = 1; i <= 12; i++) {
			setBases.add("ln" + nLoja + "mes" + String.format("%02d", i));
		}
		ArrayList<String> listaBases = new ArrayList<>(setBases);
		listaBases.sort(new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		return listaBases;
	}

	/**
	 * Builds the distinct monthly names touched by a date range, sorted by month. Within one year
	 * it covers the start month through the end month; for example, Feb to Apr gives mes02, mes03
	 * and mes04. Month and year are read through SimpleDateFormat, so the default time zone
	 * decides them.
	 */
	public static ArrayList<String> listaBasesParaConsultasLnMesPorPeriodo(Date dataInicial, Date dataFinal, Integer nLoja) {
		if (dataInicial.after(dataFinal)) {
			throw new IllegalArgumentException();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		int mesInicial = Integer.valueOf(sdf.format(dataInicial));
		int mesFinal = Integer.valueOf(sdf.format(dataFinal));
		
		// The same formatter is reused for the year by switching its pattern after the months have
		// been read.
		sdf.applyPattern("yyyy");
		int anoInicial = Integer.valueOf(sdf.format(dataInicial));
		int anoFinal = Integer.valueOf(sdf.format(dataFinal));
		
		LinkedHashSet<String> setBases = new LinkedHashSet<String>();
		
		if (anoInicial == anoFinal) {
			for (int i = mesInicial; i <= mesFinal; i++) {
				setBases.add("ln" + nLoja + "mes" + String.format("%02d", i));
			}
		} else {
			// When the years are two or more apart, every month occurs somewhere in the range, so
			// all twelve names are added.
			if (anoInicial < (anoFinal - 1)) {
				for (int i = 1; i <= 12; i++) {
					setBases.add("ln" + nLoja + "mes" + String.format("%02d", i));
				}
			} else {
				// Consecutive years: start month through December, then end month down to January.
				// The set drops overlaps, so Nov 2020 to Feb 2021 yields 11, 12, 02 and 01, which
				// sort to 01, 02, 11, 12.
				for (int i = mesInicial; i <= 12; i++) {
					setBases.add("ln" + nLoja + "mes" + String.format("%02d", i));
				}
				for (int i = mesFinal; i >= 1; i--) {
					setBases.add("ln" + nLoja + "mes" + String.format("%02d", i));
				}
			}
		}
		
		ArrayList<String> listaBases = new ArrayList<String>(setBases);
		// Every name shares the same prefix and a two-digit month, so string comparison orders
		// them by month number.
		listaBases.sort(new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareTo(s2);
			}
		});
		return listaBases;
	}
	
	/**
	 * Reads a spreadsheet column as bijective base 26 with A=1, so "AB" is 1*26+2 = 28 and "ab"
	 * gives the same after upper-casing. An empty name gives 0.
	 */
	public static int excelColToNumber(String name) {
	    name = name.toUpperCase();
	    int number = 0;
	    for (int i = 0; i < name.length(); i++) {
	        number = number * 26 + (name.charAt(i) - 'A' + 1);
	    }
	    return number;
	}
	
	/**
	 * Inverse of excelColToNumber: decrementing before each digit makes the base-26 digits run
	 * 0..25 with no zero symbol. For example, 28 becomes 27, giving 'B' and then 1; that becomes
	 * 0, giving 'A'; reversed, the result is "AB". Zero or a negative number gives "".
	 */
	public static String excelNumberColToName(int number) {
	    StringBuilder sb = new StringBuilder();
	    while (number-- > 0) {
	        sb.append((char) ('A' + (number % 26)));
	        number /= 26;
	    }
	    return sb.reverse().toString();
	}
	
	/**
	 * Copies catalogue fields from the item one by one. The purchase list starts empty rather than
	 * coming from the item.
	 */
	public static ItemCompras converteItemEmItemCompras(Item item) {
		ItemCompras retorno = new ItemCompras();
		retorno.setAbreviacao(item.getAbreviacao());
		retorno.setBaseCreditoPis(item.getBaseCreditoPis());
		retorno.setCodGrupo(item.getCodGrupo());
		retorno.setCodGrupoMarca(item.getCodGrupoMarca());
		retorno.setCodGrupoSub(item.getCodGrupoSub());
		retorno.setCodigoBarra(item.getCodigoBarra());
		retorno.setCodigoNcm(item.getCodigoNcm());
		retorno.setCodPisCofinsSaida(item.getCodPisCofinsSaida());
		retorno.setCompras(new ArrayList<>());
		retorno.setDesativado(item.getDesativado());
		retorno.setDescricao(item.getDescricao());
		retorno.setnInterno(item.getnInterno());
		retorno.setQtdEmb(item.getQtdEmb());
		retorno.setSt(item.getSt());
		retorno.setUltimoCusto(item.getUltimoCusto());
		retorno.setPrecosAtacado(item.getPrecosAtacado());
		retorno.setQtdsAtacado(item.getQtdsAtacado());
		retorno.setPrecosVenda(item.getPrecosVenda());
		retorno.setMargensCadastro(item.getMargensCadastro());
		return retorno;
	}
	
	/**
	 * Copies the same catalogue fields and starts all four sales counters at zero, so the report
	 * can accumulate into them.
	 */
	public static ItemAcompanhante converteItemEmItemAcompanhante(Item item) {
		ItemAcompanhante retorno = new ItemAcompanhante();
		retorno.setAbreviacao(item.getAbreviacao());
		retorno.setBaseCreditoPis(item.getBaseCreditoPis());
		retorno.setCodGrupo(item.getCodGrupo());
		retorno.setCodGrupoMarca(item.getCodGrupoMarca());
		retorno.setCodGrupoSub(item.getCodGrupoSub());
		retorno.setCodigoBarra(item.getCodigoBarra());
		retorno.setCodigoNcm(item.getCodigoNcm());
		retorno.setCodPisCofinsSaida(item.getCodPisCofinsSaida());
		retorno.setDesativado(item.getDesativado());
		retorno.setDescricao(item.getDescricao());
		retorno.setnInterno(item.getnInterno());
		retorno.setQtdEmb(item.getQtdEmb());
		retorno.setSt(item.getSt());
		retorno.setUltimoCusto(item.getUltimoCusto());
		retorno.setQtdTotalVendida(0D);
		retorno.setQtdTotalVendidaAcompanhando(0D);
		retorno.setTotalCupons(0);
		retorno.setTotalCuponsAcompanhando(0);
		retorno.setPrecosAtacado(item.getPrecosAtacado());
		retorno.setQtdsAtacado(item.getQtdsAtacado());
		retorno.setPrecosVenda(item.getPrecosVenda());
		retorno.setMargensCadastro(item.getMargensCadastro());
		
		return retorno;
	}
	
	/**
	 * Copies the same catalogue fields as the other converters, without any counters.
	 */
	public static ItemHorarios converteItemEmItemHorario(Item item) {
        ItemHorarios retorno = new ItemHorarios();

        retorno.setAbreviacao(item.getAbreviacao());
        retorno.setBaseCreditoPis(item.getBaseCreditoPis());
        retorno.setCodGrupo(item.getCodGrupo());
        retorno.setCodGrupoMarca(item.getCodGrupoMarca());
        retorno.setCodGrupoSub(item.getCodGrupoSub());
        retorno.setCodigoBarra(item.getCodigoBarra());
        retorno.setCodigoNcm(item.getCodigoNcm());
        retorno.setCodPisCofinsSaida(item.getCodPisCofinsSaida());
        retorno.setDesativado(item.getDesativado());
        retorno.setDescricao(item.getDescricao());
        retorno.setnInterno(item.getnInterno());
        retorno.setQtdEmb(item.getQtdEmb());
        retorno.setSt(item.getSt());
        retorno.setUltimoCusto(item.getUltimoCusto());
        retorno.setPrecosAtacado(item.getPrecosAtacado());
        retorno.setQtdsAtacado(item.getQtdsAtacado());
        retorno.setPrecosVenda(item.getPrecosVenda());
        retorno.setMargensCadastro(item.getMargensCadastro());
        
        return retorno;
    }

	/**
	 * Calendar month arithmetic in the default time zone; a negative count goes backwards, and day
	 * overflow clamps, so 31 Jan plus one month gives the last day of February.
	 */
	public static Date addMes(Date data, int meses) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(data.getTime());
		cal.add(Calendar.MONTH, meses);
		return cal.getTime();
	}

	/**
	 * Checks run in a fixed order and the first failure throws, so a null start date is reported
	 * even when the store is also invalid. Only null and 0 are rejected as store numbers; negative
	 * numbers pass.
	 */
	public static void validaDatasELoja(LocalDate dataInicial, LocalDate dataFinal, Integer nLoja, Class<?> clazz) throws RNException {
		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataInicial.isAfter(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE, "A inicial para " + clazz + " é posterior a data final!", LOG.USUARIO);
		} else if (nLoja == null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + clazz + " é nulo!", LOG.USUARIO);
		} else if (nLoja == 0) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + clazz + " é 0!", LOG.USUARIO);
		}
	}

	/**
	 * Same date checks as validaDatasELoja, without any store check.
	 */
	public static void validaDatas(LocalDate dataInicial, LocalDate dataFinal, Class<?> clazz) throws RNException {
		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataInicial.isAfter(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE, "A inicial para " + clazz + " é posterior a data final!", LOG.USUARIO);
		}
	}

	/**
	 * java.util.Date version of the LocalDate check above, with the same order and messages.
	 */
	public static void validaDatasELoja(Date dataInicial, Date dataFinal, Integer nLoja, Class<?> clazz) throws RNException {
		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE, "A inicial para " + clazz + " é posterior a data final!", LOG.USUARIO);
		} else if (nLoja == null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + clazz + " é nulo!", LOG.USUARIO);
		} else if (nLoja == 0) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + clazz + " é 0!", LOG.USUARIO);
		}
	}

	/**
	 * A null array is not tested and fails on length. An empty array is rejected, and every
	 * element is scanned so a 0 anywhere throws.
	 */
	public static void validaDatasELojas(Date dataInicial, Date dataFinal, int[] nLojas, Class<?> clazz) throws RNException {
		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE, "A inicial para " + clazz + " é posterior a data final!", LOG.USUARIO);
		} else if (nLojas.length < 1) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + clazz + " é nulo!", LOG.USUARIO);
		} else {
			for (int nLoja : nLojas) {
				if (nLoja == 0) {
					throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "O nLoja para " + clazz + " é 0!", LOG.USUARIO);
				}
			}
		}
	}

	/**
	 * java.util.Date version of validaDatas; equal dates are accepted.
	 */
	public static void validaDatas(Date dataInicial, Date dataFinal, Class<?> clazz) throws RNException {
		if (dataInicial == null) {
			throw new RNException("Data inicial inválida!", TIPO_LOG.ATIVIDADE, "A data inicial para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataFinal == null) {
			throw new RNException("Data final inválida!", TIPO_LOG.ATIVIDADE, "A data final para " + clazz + " é nula!", LOG.USUARIO);
		} else if (dataInicial.after(dataFinal)) {
			throw new RNException("A data inicial não pode ser posterior a data final!", TIPO_LOG.ATIVIDADE, "A inicial para " + clazz + " é posterior a data final!", LOG.USUARIO);
		}
	}

	/**
	 * Price whose margin on the selling price equals the percentage: value / (1 - p/100). For
	 * example, 100 at 20% gives 125, since 20 is 20% of 125. At exactly 100% the double division
	 * yields Infinity.
	 */
	public static double somaComPercentualMarkup(double valor, double percentual) {
		return valor / (1.0 - (percentual / 100.0));
	}

	/**
	 * Simple increase by a percentage on the base, so 100 at 20% gives 120.
	 */
	public static double somaComPercentual(double valor, double percentual) {
		return (valor * (percentual + 100)) / 100.0;
	}

	/**
	 * Percentage change from the initial value, so 100 to 150 gives 50. A zero or negative initial
	 * value returns a fixed 100 instead of dividing.
	 */
	public static double calculaMargemCrescimento(double valorFinal, double valorInicial) {		
		if (valorInicial > 0D) {
			return (valorFinal * 100 / valorInicial) - 100;
		} else {
			return 100D;
		}
	}

	/**
	 * Gross margin as a percentage of sales, so sales 200 and costs 150 give 25. With zero sales
	 * and nonzero costs the division is infinite and returns -100; with both zero it is NaN and
	 * returns 0.
	 */
	public static double calculaMargemDeLucroBruto(double vendas, double custos) {
		double margem = ((vendas - custos) / vendas) * 100;
		if (Double.isInfinite(margem)) {
			return -100D;
		} 
		if (Double.isNaN(margem)) {
			return 0D;
		}
		return margem;
	}

	/**
	 * Share of the total in percent, so 30 of 120 gives 25. A zero total returns 100 instead of
	 * dividing.
	 */
	public static double calculaPercentual(double valorTotal, double parte) {
		if (valorTotal == 0D) {
			return 100D;
		}
		return (parte * 100D) / valorTotal;
	}

	/**
	 * Applies a percentage to a total, so 15% of 200 gives 30.
	 */
	public static double calculaValorDaPorcentagem(double total, double porcentagem) {
		return (total * porcentagem) / 100.0;
	}

	/**
	 * Passes silently or throws RNException, always with the same user message and a detail that
	 * tells which check failed. The feature must exist and the company must hold each requested
	 * flag. Then, for every store listed, the user must hold a permission row with each requested
	 * flag. Flags passed as false are not checked, so all-false only requires the rows to exist. A
	 * missing store list also fails.
	 */
	public static void verificaPermissao(SessionObject sessionObject, Funcionalidade.DESCRICAO_FUNCIONALIDADE descricaoFuncionalidade, Connection conDBServer, boolean leitura, boolean alteracao, boolean exclusao, int[] nLojas) throws RNException, DAOException {
		FuncionalidadeDAO funcionalidadeDAO = new FuncionalidadeDAOJDBC(conDBServer);
		Funcionalidade funcionalidade = funcionalidadeDAO.busca(descricaoFuncionalidade);
		if (funcionalidade == null) {
			throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
					"FUNCIONALIDADE " + descricaoFuncionalidade + " NÃO ENCONTRADA! (" + descricaoFuncionalidade + ")",
					LOG.USUARIO); // se não encontra nem a funcionalidade mostra essa mensagem genérica
		}

		// The session must carry both a company and a user; neither is checked for null here.
		Empresa empresa = sessionObject.getEmpresa();
		Usuario usuario = sessionObject.getUsuario();
		PermissaoFuncionalidadeEmpresaDAO permissaoFuncionalidadeEmpresaDAO = new PermissaoFuncionalidadeEmpresaDAOJDBC(conDBServer);
		PermissaoFuncionalidadeEmpresa permissaoEmpresa = permissaoFuncionalidadeEmpresaDAO
				.buscaPorEmpresaEFuncionalidade(funcionalidade.getIdFuncionalidade(), empresa.getIdEmpresa());
		if (permissaoEmpresa == null) {
			throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
					"EMPRESA SEM PERMISSÃO PARA (" + descricaoFuncionalidade + ")", LOG.USUARIO);
		}
		// verifica se a empresa tem as permissões mínimas exigidas para a funcionalidade
		if (leitura && !permissaoEmpresa.isLeitura()) {
			throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
					"EMPRESA SEM PERMISSÃO PARA (" + descricaoFuncionalidade + ")", LOG.USUARIO);
		}
		if (alteracao && !permissaoEmpresa.isAlteracao()) {
			throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
					"EMPRESA SEM PERMISSÃO PARA (" + descricaoFuncionalidade + ")", LOG.USUARIO);
		}
		if (exclusao && !permissaoEmpresa.isExclusao()) {
			throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
					"EMPRESA SEM PERMISSÃO PARA (" + descricaoFuncionalidade + ")", LOG.USUARIO);
		}

		if (nLojas == null || nLojas.length < 1) {
			throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
					"USUÁRIO SEM PERMISSÃO PARA (" + descricaoFuncionalidade + ")", LOG.USUARIO);
		} else {
			// One DAO serves every store, with one lookup per store; the first store that fails
			// stops the loop.
			PermissaoFuncionalidadeUsuarioLojaDAO permissaoFuncionalidadeUsuarioLojaDAO = new PermissaoFuncionalidadeUsuarioLojaDAOJDBC(conDBServer);
			for (int nLoja : nLojas) {
				// verifica se o usuário da loja tem as permissões mínimas exigidas para a funcionalidade
				PermissaoFuncionalidadeUsuarioLoja permissaoFuncionalidadeUsuarioLoja = permissaoFuncionalidadeUsuarioLojaDAO
						.buscaPorUsuarioEFuncionalidade(usuario.getIdUsuario(), funcionalidade.getIdFuncionalidade(), nLoja);
				if (permissaoFuncionalidadeUsuarioLoja == null) {
					throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
							"USUÁRIO SEM permissão PARA (" + descricaoFuncionalidade + ") da Loja " + nLoja, LOG.USUARIO);
				}
				if (leitura && !permissaoFuncionalidadeUsuarioLoja.isLeitura()) {
					throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
							"USUÁRIO SEM PERMISSÃO DE LEITURA PARA (" + descricaoFuncionalidade + ") da Loja " + nLoja, LOG.USUARIO);
				}
				if (alteracao && !permissaoFuncionalidadeUsuarioLoja.isAlteracao()) {
					throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
							"USUÁRIO SEM PERMISSÃO DE ALTERAÇÃO PARA (" + descricaoFuncionalidade + ") da Loja " + nLoja, LOG.USUARIO);
				}
				if (exclusao && !permissaoFuncionalidadeUsuarioLoja.isExclusao()) {
					throw new RNException("Você não tem permissão para realizar esta operação!", TIPO_LOG.ATIVIDADE,
							"USUÁRIO SEM PERMISSÃO DE EXLUSÃO PARA (" + descricaoFuncionalidade + ") da Loja " + nLoja, LOG.USUARIO);
				}
			}
		}
	}

	/**
	 * Goes through text at day precision, so the result is midnight of that day in the default
	 * time zone.
	 */
	public static Date localDateToDate(LocalDate localDate) throws ParseException {
		String patternString = "dd/MM/yyyy"; 
		String localDateTimeAsString = localDate.format(DateTimeFormatter.ofPattern(patternString));
		return new SimpleDateFormat(patternString).parse(localDateTimeAsString);
	}

	/**
	 * Formats in the default time zone and keeps only the day; the time of day is dropped.
	 */
	public static LocalDate dateToLocalDate(Date data) {
		String patternString = "dd/MM/yyyy";
		String dateAsString = new SimpleDateFormat(patternString).format(data);
		return LocalDate.parse(dateAsString, DateTimeFormatter.ofPattern(patternString));
	}

	/**
	 * Goes through text with second precision, so nanoseconds are lost; the default time zone
	 * applies.
	 */
	public static Date localDateTimeToDate(LocalDateTime localDateTime) throws ParseException {
		String patternString = "dd/MM/yyyy HH:mm:ss"; 
		String localDateTimeAsString = localDateTime.format(DateTimeFormatter.ofPattern(patternString));
		return new SimpleDateFormat(patternString).parse(localDateTimeAsString);
	}

	/**
	 * Milliseconds are dropped because the pattern stops at seconds.
	 */
	public static LocalDateTime dateToLocalDateTime(Date data) {
		String patternString = "dd/MM/yyyy HH:mm:ss";
		String dateAsString = new SimpleDateFormat(patternString).format(data);
		return LocalDateTime.parse(dateAsString, DateTimeFormatter.ofPattern(patternString));
	}

	/**
	 * Maps a payment type to the numeric codes stored for it; DINHEIRO alone maps to three codes.
	 * Any constant not listed returns null, and a null argument throws in the switch.
	 */
	public static int[] finalizadoraToIntValues(FINALIZADORA finalizadora) {
		switch (finalizadora) {
		case CREDITO:
			return new int[] {2};

		case DEBITO:
			return new int[] {1};

		case DINHEIRO:
			return new int[] {99, 98, 77};

		case VOUCHER:
			return new int[] {3};

		case VALE:
			return new int[] {90};

		case POS:
			return new int[] {4};

		case PRE_DATADO:
			return new int[] {88};

		default:
			return null;
		}
	}

	/**
	 * Inverse of finalizadoraToIntValues: 77, 98 and 99 all map back to DINHEIRO, and any other
	 * number returns null.
	 */
	public static FINALIZADORA intToTipoFinalizadora(int num) {
		switch (num) {
		case 1:
			return FINALIZADORA.DEBITO;

		case 2:
			return FINALIZADORA.CREDITO;

		case 3:
			return FINALIZADORA.VOUCHER;

		case 4:
			return FINALIZADORA.POS;

		case 77:
			return FINALIZADORA.DINHEIRO;

		case 88:
			return FINALIZADORA.PRE_DATADO;

		case 90:
			return FINALIZADORA.VALE;

		case 98:
			return FINALIZADORA.DINHEIRO;

		case 99:
			return FINALIZADORA.DINHEIRO;
		}
		return null;
	}

	/**
	 * Returns the store record for the number, or throws RNException when the DAO finds none.
	 */
	public static SefContribuinte validaLoja(Connection conUser, int nLoja, Class<?> clazz) throws RNException, DAOException {
		SefContribuinteDAO sefContribuinteDAO = new SefContribuinteDAOJDBC(conUser);
		SefContribuinte loja = sefContribuinteDAO.buscaPorNLoja(nLoja);
		if (loja == null) {
			throw new RNException("Loja inválida!", TIPO_LOG.ATIVIDADE, "A loja " + nLoja + " não esta cadastrada no banco de dados! ("
					+ clazz + ")", LOG.USUARIO);
		}
		return loja;
	}

	/**
	 * Uses Double.toString and swaps the decimal point for a comma, so 1234.5 gives "1234,5". Very
	 * large or small values keep the exponent form, such as "1,0E7".
	 */
	public static String getFormatoDecimalAntigoBancoDeDados(double valor) {
		return String.valueOf(valor).replace('.', ',');
	}

	@Deprecated
	public static HashMap<String, Double> mapeiaEstoque(com.mysql.jdbc.Connection conMysql, int nLoja) throws SQLException {
		String sql = "SELECT codigobarra, qtd from central.estoquen?;";
		PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sql);
		stmt.setInt(1, nLoja);
		ResultSet rsMysql = (ResultSet) stmt.executeQuery();
		HashMap<String, Double> map = new HashMap<>();
		while (rsMysql.next()) {
			map.put(rsMysql.getString("codigobarra"), rsMysql.getDouble("qtd"));
		}
		rsMysql.close();
		stmt.close();
		return map;
	}

	@Deprecated
	public static HashMap<String, Double> mapeiaCustoEmItens(com.mysql.jdbc.Connection conMysql) throws SQLException {
		String sql = "SELECT codigobarra, ultimoCusto from central.itens;";
		PreparedStatement stmt = (PreparedStatement) conMysql.prepareStatement(sql);
		ResultSet rsMysql = (ResultSet) stmt.executeQuery();
		HashMap<String, Double> map = new HashMap<>();
		while (rsMysql.next()) {
			map.put(rsMysql.getString("codigobarra"), Double.valueOf(rsMysql.getString("ultimoCusto").replace(".", "").replace(",", ".")));
		}
		rsMysql.close();
		stmt.close();
		return map;
	}
}
