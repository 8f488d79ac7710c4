<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%--
	Gráfico de linha das vendas de uma loja. O atributo "loja" (o parâmetro "dados" de
	/restrict/relatorios/controladorGraficos, tipo=2) é o JSON {"nome": "Loja 1", "valores":
	[{"nome": "01/2024", "valor": 150.0}, ...]}: um ponto por valor, na ordem dada.
--%>
<%
	Object dados = request.getAttribute("loja");
	String json = dados != null ? dados.toString().replace("<", "\\u003c") : "null";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Vendas da loja</title>
</head>
<body>
	<h3 id="titulo"></h3>
	<div id="grafico"></div>
	<script type="application/json" id="dados"><%= json %></script>
	<script>
		var loja = JSON.parse(document.getElementById("dados").textContent) || {valores: []};
		document.getElementById("titulo").textContent = loja.nome || "";
		var n = loja.valores.length, maximo = Math.max.apply(null, loja.valores.map(function(v) { return v.valor; }).concat([1]));
		var x = function(i) { return 60 + (n > 1 ? i * 500 / (n - 1) : 250); }, y = function(v) { return 220 - v / maximo * 200; };
		var svg = '<svg width="600" height="260" viewBox="0 0 600 260"><line x1="60" y1="220" x2="560" y2="220" stroke="#999"/><line x1="60" y1="20" x2="60" y2="220" stroke="#999"/>';
		svg += '<polyline fill="none" stroke="#3c3e94" stroke-width="2" points="' + loja.valores.map(function(v, i) { return x(i) + ',' + y(v.valor); }).join(' ') + '"/>';
		loja.valores.forEach(function(v, i) {
			svg += '<circle cx="' + x(i) + '" cy="' + y(v.valor) + '" r="3" fill="#3c3e94"/><text class="rotulo" x="' + x(i) + '" y="240" font-size="11" text-anchor="middle"></text>'
				+ '<text class="valor" x="' + x(i) + '" y="' + (y(v.valor) - 8) + '" font-size="10" text-anchor="middle"></text>';
		});
		document.getElementById("grafico").innerHTML = svg + '</svg>';
		var rotulos = document.querySelectorAll("#grafico .rotulo"), valores = document.querySelectorAll("#grafico .valor");
		loja.valores.forEach(function(v, i) {
			rotulos[i].textContent = v.nome;
			valores[i].textContent = v.valor.toLocaleString("pt-BR", {minimumFractionDigits: 2});
		});
	</script>
</body>
</html>
