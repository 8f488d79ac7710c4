/*
 * Holds a whole sales-evolution report and converts it to and from a JSONObject: the store, the
 * optional item, the period bounds, the period totals and the list of daily Data records. Two
 * formatters are needed because the daily records carry java.util.Date values handled by a
 * SimpleDateFormat, while the period bounds are LocalDate values handled by a DateTimeFormatter.
 * The caller must pass the same patterns in both directions. The PDF renderer reads the store,
 * item, period and daily list from this object.
 */
package br.com.cytarex.relatorios.evolucaovendas;

import br.com.cytarex.modelo.Item;
import br.com.cytarex.modelo.SefContribuinte;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************************************************
 * Representa um objeto para armazenar os dados do relatório de evolução nas vendas diárias<br>
 * Ela faz parte do pacote br.com.cytarex.relatorios.evolucaovendas<br>
 *******************************************************************************************************************/
public class RelatorioEvolucaoNasVendas
{
	private SefContribuinte loja; // a loja do relatório
	/**
	 * Never null after the JSON constructor, but null after the no-argument constructor until
	 * setDatas is called.
	 */
	private ArrayList<Data> datas; // Contém todas as datas pesquisadas no período
	private Double totalVendidoCupomFiscal; // a soma de todos os tickets para o período
	private Boolean mostraVendasNfe;
	private Double totalVendidoNfe; // total de vendas das NFE
	private Item item; // o item pesquisado
	private Double qtdVendida; // a soma de todos os itens vendidos no período
	private LocalDate dataFinal; // a data final do período
	private LocalDate dataInicial; // a data inicial do período
	
    public RelatorioEvolucaoNasVendas(){}
	
    /**
     * Missing keys leave fields null, except datas, which becomes an empty list when its key is
     * absent. Records are built in array order, so the list keeps the order of the JSON array, and
     * that is also the row order in the PDF.
     */
    public RelatorioEvolucaoNasVendas(JSONObject json, SimpleDateFormat sdf, DateTimeFormatter formatter) throws JSONException, ParseException
    {
    	setLoja(json.has("loja") ? new SefContribuinte(json.getJSONObject("loja")) : null);
		
		ArrayList<Data> datas = new ArrayList<>();
		
		if (json.has("datas"))
		{
			JSONArray datasJson = json.getJSONArray("datas");

			int tamanho = datasJson.length();

			for (int i = 0;i < tamanho;i++)
				datas.add(new Data(datasJson.getJSONObject(i), sdf));
			
		}
		
		setDatas(datas);
		
		setTotalVendidoCupomFiscal(json.has("totalVendidoCupomFiscal") ? json.getDouble("totalVendidoCupomFiscal") : null);
		setMostraVendasNfe(json.has("mostraVendasNfe") ? json.getBoolean("mostraVendasNfe") : null);
		setTotalVendidoNfe(json.has("totalVendidoNfe") ? json.getDouble("totalVendidoNfe") : null);
		setItem(json.has("item") ? new Item(json.getJSONObject("item")) : null);
		setQtdVendida(json.has("qtdVendida") ? json.getDouble("qtdVendida") : null);
		// Period bounds must match the formatter's pattern, or LocalDate.parse throws
		// DateTimeParseException, which is unchecked and not among the declared exceptions.
		setDataInicial(json.has("dataInicial") ? LocalDate.parse(json.getString("dataInicial"), formatter) : null);
		setDataFinal(json.has("dataFinal") ? LocalDate.parse(json.getString("dataFinal"), formatter) : null);
    }
    
    /**
     * The datas key is always written as an array, empty when the list is null or empty. Other
     * null fields are dropped by org.json's put, so reading the result back restores datas as a
     * list and the rest as null.
     */
    public JSONObject toJson (SimpleDateFormat sdf, DateTimeFormatter formatter) throws JSONException
    {
    	JSONObject json = new JSONObject();
    	
    	json.put("loja",loja != null ? loja.toJson() : null);
    	
		JSONArray datasJson = new JSONArray();
		
		if (datas != null)
			for (Data data: datas)
				datasJson.put(data.toJson(sdf));
			
		json.put("datas",datasJson);
    	
    	json.put("totalVendidoCupomFiscal",totalVendidoCupomFiscal);
    	json.put("mostraVendasNfe",mostraVendasNfe);
    	json.put("totalVendidoNfe",totalVendidoNfe);
    	json.put("item",item !=null ? item.toJson() : null);
    	json.put("qtdVendida",qtdVendida);
    	json.put("dataInicial",dataInicial!=null ? dataInicial.format(formatter) : null);
    	json.put("dataFinal",dataFinal!=null ? dataFinal.format(formatter) : null);
    	
    	return json;
    }
    
	public SefContribuinte getLoja()
	{
		return loja;
	}

	public void setLoja(SefContribuinte loja)
	{
		this.loja = loja;
	}

	public ArrayList<Data> getDatas()
	{
		return datas;
	}

	public void setDatas(ArrayList<Data> datas)
	{
		this.datas = datas;
	}

	public Double getTotalVendidoCupomFiscal()
	{
		return totalVendidoCupomFiscal;
	}

	public void setTotalVendidoCupomFiscal(Double totalVendidoCupomFiscal)
	{
		this.totalVendidoCupomFiscal = totalVendidoCupomFiscal;
	}

	public Boolean getMostraVendasNfe()
	{
		return mostraVendasNfe;
	}

	public void setMostraVendasNfe(Boolean mostraVendasNfe)
	{
		this.mostraVendasNfe = mostraVendasNfe;
	}

	public Double getTotalVendidoNfe()
	{
		return totalVendidoNfe;
	}

	public void setTotalVendidoNfe(Double totalVendidoNfe)
	{
		this.totalVendidoNfe = totalVendidoNfe;
	}

	public Item getItem()
	{
		return item;
	}

	public void setItem(Item item)
	{
		this.item = item;
	}

	public Double getQtdVendida()
	{
		return qtdVendida;
	}

	public void setQtdVendida(Double qtdVendida)
	{
		this.qtdVendida = qtdVendida;
	}

	public LocalDate getDataFinal()
	{
		return dataFinal;
	}

	public void setDataFinal(LocalDate dataFinal)
	{
		this.dataFinal = dataFinal;
	}

	public LocalDate getDataInicial()
	{
		return dataInicial;
	}

	public void setDataInicial(LocalDate dataInicial)
	{
		this.dataInicial = dataInicial;
	}
}
