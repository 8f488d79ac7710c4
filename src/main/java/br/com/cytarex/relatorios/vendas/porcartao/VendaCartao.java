/*
 * Models a single card sale with its fee rate, payment term, paid mark and who set that mark. The
 * JSON constructor reads the stored fields and gives absent keys null, 0 or false. toJson writes
 * the stored fields back plus derived values: net payment, fee amount, due date and payment form.
 * These are computed on each call from valor, taxa, dataVenda, prazoPagamento and tipo, and the
 * constructor never reads them back. The report classes sum getValor, getValorPagamento and
 * getValorTaxa across their sales.
 */
package br.com.cytarex.relatorios.vendas.porcartao;

import br.com.cytarex.modelo.FINALIZADORA;
import br.com.cytarex.utils.GeneralUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VendaCartao
{
	private Integer nReg;
	private String cartao;
	private String nsu;
	private Date dataVenda;
	/**
	 * Days from the sale to its payment, which getDataVencimento adds to dataVenda. It is 0 when
	 * absent from JSON.
	 */
	private int prazoPagamento;
	private double valor;
	/**
	 * Rate passed with valor to GeneralUtils.calculaValorDaPorcentagem. The amount that helper
	 * returns is withheld from valor in getValorPagamento.
	 */
	private double taxa;
	private String nomeFantasia;		
	
	/**
	 * Sales with pago true are the only ones counted by getTotalPagamentosConfirmados in the
	 * reports.
	 */
	private boolean pago;
	private Integer idUsuarioMarcouPago;
	private String nomeUsuarioMarcouPago;
	private Date dataMarcouPago;	
	/**
	 * Integer code that getFormaDePagamento converts; null when absent from JSON.
	 */
	private Integer tipo;
	
	private int nLoja;
	
	
	public VendaCartao()
	{
	}
	
	public VendaCartao(final JSONObject json, final SimpleDateFormat sdf) throws JSONException, ParseException
	{
		// Integer fields stay null when their key is absent, while primitive fields default to 0
		// or false, so toJson later omits only the null ones.
		setnReg((json.has("nReg") ? Integer.valueOf(json.getInt("nReg")) : null));
		setCartao((json.has("cartao") ? json.getString("cartao") : null));
		setNsu((json.has("nsu") ? json.getString("nsu") : null));
		// Date strings must match sdf's pattern, otherwise ParseException is thrown.
		setDataVenda((json.has("dataVenda") ? sdf.parse(json.getString("dataVenda")) : null));
		setPrazoPagamento((json.has("prazoPagamento") ? json.getInt("prazoPagamento") : 0));
		setValor((json.has("valor") ? json.getDouble("valor") : 0d));
		setTaxa((json.has("taxa") ? json.getDouble("taxa") : 0d));
		setNomeFantasia((json.has("nomeFantasia") ? json.getString("nomeFantasia") : null));
		setPago((json.has("pago") ? json.getBoolean("pago") : false));
		setIdUsuarioMarcouPago((json.has("idUsuarioMarcouPago") ? Integer.valueOf(json.getInt("idUsuarioMarcouPago")) : null));
		setNomeUsuarioMarcouPago((json.has("nomeUsuarioMarcouPago") ? json.getString("nomeUsuarioMarcouPago") : null));
		setDataMarcouPago((json.has("dataMarcouPago") ? sdf.parse(json.getString("dataMarcouPago")) : null));
		setTipo((json.has("tipo") ? Integer.valueOf(json.getInt("tipo")) : null));
		setnLoja((json.has("nLoja") ? json.getInt("nLoja") : 0));
	}
	
	public JSONObject toJson(final SimpleDateFormat sdf) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("nReg", getnReg());
		json.put("cartao", getCartao());
		json.put("nsu", getNsu());
		// dataVenda must be non-null, since it is formatted here and again inside
		// getDataVencimento.
		json.put("dataVenda", sdf.format(getDataVenda()));
		json.put("prazoPagamento", getPrazoPagamento());
		json.put("valor", getValor());
		json.put("taxa", getTaxa());
		json.put("nomeFantasia", getNomeFantasia());
			
		// These derived values are written for output only. The constructor skips them, so a round
		// trip recomputes them from valor, taxa and the dates.
		json.put("valorPagamento", getValorPagamento());
		json.put("dataVencimento", sdf.format(getDataVencimento()));
		json.put("valorTaxa", getValorTaxa());
				
		json.put("pago", isPago());
		// put drops keys whose value is null, which matches the constructor's null-when-absent
		// reading of these fields.
		json.put("idUsuarioMarcouPago", getIdUsuarioMarcouPago());
		json.put("nomeUsuarioMarcouPago", getNomeUsuarioMarcouPago());
		json.put("dataMarcouPago", (getDataMarcouPago() != null ? sdf.format(getDataMarcouPago()) : null));
		
		json.put("tipo", (getTipo() != null ? getTipo() : null));
		
		json.put("nLoja", getnLoja());
		json.put("formaDePagamento", getFormaDePagamento());
		
		return json;
	}
	
	
	
	public FINALIZADORA getFormaDePagamento()
	{
		return GeneralUtils.intToTipoFinalizadora(tipo);
	}
	
	public double getValorTaxa()
	{
		// Fee amount taken as the remainder, so valorTaxa plus valorPagamento always equals valor.
		// For example, valor 100 with a payment of 97 gives a fee of 3.
		return getValor() - getValorPagamento();
	}
	
	public double getValorPagamento()
	{
		// Net amount: valor minus whatever the helper computes from valor and taxa.
		return this.valor - GeneralUtils.calculaValorDaPorcentagem(valor, taxa);
	}
	
	public Date getDataVencimento()
	{
		// Calendar.getInstance uses the default time zone, so adding DATE moves by calendar days
		// in that zone. A prazo of 30 yields the date 30 days after dataVenda, crossing month ends
		// as needed, and a null dataVenda fails in setTime.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataVenda);
		cal.add(Calendar.DATE, prazoPagamento);
		
		return cal.getTime();
	}

	
	public Integer getnReg()
	{
		return nReg;
	}
	public void setnReg(Integer nReg)
	{
		this.nReg = nReg;
	}
	public String getCartao()
	{
		return cartao;
	}
	public void setCartao(String cartao)
	{
		this.cartao = cartao;
	}
	public String getNsu()
	{
		return nsu;
	}
	public void setNsu(String nsu)
	{
		this.nsu = nsu;
	}
	public Date getDataVenda()
	{
		return dataVenda;
	}
	public void setDataVenda(Date dataVenda)
	{
		this.dataVenda = dataVenda;
	}
	public int getPrazoPagamento()
	{
		return prazoPagamento;
	}
	public void setPrazoPagamento(int prazoPagamento)
	{
		this.prazoPagamento = prazoPagamento;
	}
	public double getValor()
	{
		return valor;
	}
	public void setValor(double valor)
	{
		this.valor = valor;
	}
	public double getTaxa()
	{
		return taxa;
	}
	public void setTaxa(double taxa)
	{
		this.taxa = taxa;
	}
	public String getNomeFantasia()
	{
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia)
	{
		this.nomeFantasia = nomeFantasia;
	}
	public boolean isPago()
	{
		return pago;
	}
	public void setPago(boolean pago)
	{
		this.pago = pago;
	}
	public Integer getIdUsuarioMarcouPago()
	{
		return idUsuarioMarcouPago;
	}
	public void setIdUsuarioMarcouPago(Integer idUsuarioMarcouPago)
	{
		this.idUsuarioMarcouPago = idUsuarioMarcouPago;
	}
	public String getNomeUsuarioMarcouPago()
	{
		return nomeUsuarioMarcouPago;
	}
	public void setNomeUsuarioMarcouPago(String nomeUsuarioMarcouPago)
	{
		this.nomeUsuarioMarcouPago = nomeUsuarioMarcouPago;
	}
	public Date getDataMarcouPago()
	{
		return dataMarcouPago;
	}
	public void setDataMarcouPago(Date dataMarcouPago)
	{
		this.dataMarcouPago = dataMarcouPago;
	}

	public Integer getTipo()
	{
		return tipo;
	}

	public void setTipo(Integer tipo)
	{
		this.tipo = tipo;
	}

	public int getnLoja()
	{
		return nLoja;
	}

	public void setnLoja(int nLoja)
	{
		this.nLoja = nLoja;
	}	
	
}
