/*
 * Holds one day's sales figures for the sales-evolution report and converts them to and from a
 * JSONObject, using a SimpleDateFormat supplied by the caller for the day. The JSON constructor
 * reads each key only when it is present and otherwise leaves the field null. toJson writes every
 * field back under the same key names, so a record written by toJson and read back with the same
 * date pattern gets the same values. Equality and hashing look only at the day, not at any of the
 * totals.
 */
package br.com.cytarex.relatorios.evolucaovendas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************************************************
 * Representa os dados diários sobre a evolução nas vendas<br>
 * Ela faz parte do pacote br.com.cytarex.relatorios.evolucaovendas<br>
 *******************************************************************************************************************/
public class Data
{
	/**
	 * The only field that equals and hashCode compare.
	 */
	private Date data; // a data do dia
	private Double ticketMedioCupom; // o ticket médio
	private Integer totalClientesCupom; /* o total de clientes, este sistema trata o documento fiscal como um cliente */
	private Double totalVendasCupom; // a soma de todos os tickets somados
	private Double totalVendasAcumuladasCupom; // a soma acumulada de todos os tickets somados até este dia
	private Double variacaoVendasCupom; // a variação de acréscimo ou decréscimo percentual em comparação ao dia anterior
	private Double totalVendasNfe; // total de vendas NFE
	private Double qtdVendida; // a quantidade vendida do item. Se este relatório for chamado sem informar o item esta variável não será preenchida
	private Double qtdVendidaAcumulada; // o acúmulo da variável acima, somado a cada dia

    public Data(){}

    /**
     * Each key is optional: when has() is false the field becomes null and no exception is thrown.
     * A present key whose value cannot be read as the requested type, or a day string that sdf
     * cannot parse, makes the constructor fail with JSONException or ParseException, so no partly
     * built record is returned.
     */
    public Data(JSONObject json,SimpleDateFormat sdf) throws JSONException, ParseException
    {
    	setData(json.has("data") ? sdf.parse(json.getString("data")) : null);
    	setTicketMedioCupom(json.has("ticketMedioCupom") ? json.getDouble("ticketMedioCupom") : null);
    	setTotalClientesCupom(json.has("totalClientesCupom") ? json.getInt("totalClientesCupom") : null);
    	setTotalVendasCupom(json.has("totalVendasCupom") ? json.getDouble("totalVendasCupom") : null);
    	setTotalVendasAcumuladasCupom(json.has("totalVendasAcumuladasCupom") ? json.getDouble("totalVendasAcumuladasCupom") : null);
    	setVariacaoVendasCupom(json.has("variacaoVendasCupom") ? json.getDouble("variacaoVendasCupom") : null);
    	setTotalVendasNfe(json.has("totalVendasNfe") ? json.getDouble("totalVendasNfe") : null);
    	setQtdVendida(json.has("qtdVendida") ? json.getDouble("qtdVendida") : null);
    	setQtdVendidaAcumulada(json.has("qtdVendidaAcumulada") ? json.getDouble("qtdVendidaAcumulada") : null);
    }
    
    public JSONObject toJson(SimpleDateFormat sdf) throws JSONException
    {
    	JSONObject json = new JSONObject();
    	
    	// The day is written as text in the sdf pattern, the same pattern the constructor expects.
    	// With org.json, putting a null value removes the key, so any null field is left out of
    	// the output and reads back as null through the constructor's has() checks.
    	json.put("data",data != null ? sdf.format(data) : null);
    	json.put("ticketMedioCupom",ticketMedioCupom);
    	json.put("totalClientesCupom",totalClientesCupom);
    	json.put("totalVendasCupom",totalVendasCupom);
    	json.put("totalVendasAcumuladasCupom",totalVendasAcumuladasCupom);
    	json.put("variacaoVendasCupom",variacaoVendasCupom);
    	json.put("totalVendasNfe",totalVendasNfe);
    	json.put("qtdVendida",qtdVendida);
    	json.put("qtdVendidaAcumulada",qtdVendidaAcumulada);
    	
    	return json;
    }
    
	public Date getData()
	{
		return data;
	}

	public void setData(Date data)
	{
		this.data = data;
	}

	public Double getTicketMedioCupom()
	{
		return ticketMedioCupom;
	}

	public void setTicketMedioCupom(Double ticketMedioCupom)
	{
		this.ticketMedioCupom = ticketMedioCupom;
	}

	public Integer getTotalClientesCupom()
	{
		return totalClientesCupom;
	}

	public void setTotalClientesCupom(Integer totalClientesCupom)
	{
		this.totalClientesCupom = totalClientesCupom;
	}

	public Double getTotalVendasCupom()
	{
		return totalVendasCupom;
	}

	public void setTotalVendasCupom(Double totalVendasCupom)
	{
		this.totalVendasCupom = totalVendasCupom;
	}

	public Double getTotalVendasAcumuladasCupom()
	{
		return totalVendasAcumuladasCupom;
	}

	public void setTotalVendasAcumuladasCupom(Double totalVendasAcumuladasCupom)
	{
		this.totalVendasAcumuladasCupom = totalVendasAcumuladasCupom;
	}

	public Double getVariacaoVendasCupom()
	{
		return variacaoVendasCupom;
	}

	public void setVariacaoVendasCupom(Double variacaoVendasCupom)
	{
		this.variacaoVendasCupom = variacaoVendasCupom;
	}

	public Double getTotalVendasNfe()
	{
		return totalVendasNfe;
	}

	public void setTotalVendasNfe(Double totalVendasNfe)
	{
		this.totalVendasNfe = totalVendasNfe;
	}

	public Double getQtdVendida()
	{
		return qtdVendida;
	}

	public void setQtdVendida(Double qtdVendida)
	{
		this.qtdVendida = qtdVendida;
	}

	public Double getQtdVendidaAcumulada()
	{
		return qtdVendidaAcumulada;
	}

	public void setQtdVendidaAcumulada(Double qtdVendidaAcumulada)
	{
		this.qtdVendidaAcumulada = qtdVendidaAcumulada;
	}

	/**
	 * Hashes only the day, matching equals; for a null day the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		return result;
	}

	/**
	 * Two records are equal when they are the same class and hold equal days, or both hold null
	 * days, whatever their totals. For example, two records for one day with totals 100.0 and
	 * 250.0 are equal, so a HashSet keeps only the first one added.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Data other = (Data) obj;
		if (data == null)
		{
			if (other.data != null)
				return false;
		}
		else if (!data.equals(other.data))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return "Data [data=" + data + ", ticketMedioCupom=" + ticketMedioCupom + ", totalClientesCupom="
				+ totalClientesCupom + ", totalVendasCupom=" + totalVendasCupom + ", totalVendasAcumuladasCupom="
				+ totalVendasAcumuladasCupom + ", variacaoVendasCupom=" + variacaoVendasCupom + ", totalVendasNfe="
				+ totalVendasNfe + ", qtdVendida=" + qtdVendida + ", qtdVendidaAcumulada=" + qtdVendidaAcumulada + "]";
	}
	
}
