<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%--
	Gráfico de linha que compara as vendas de várias lojas. O atributo "lojas" (o parâmetro "dados"
	de /restrict/relatorios/controladorGraficos, tipo=3) é o JSON [{"nome": "Loja 1", "valores":
	[{"nome": "01/2024", "valor": 150.0}, ...]}, ...]: uma linha por loja; o eixo X tem os nomes
	dos valores, na ordem em que aparecem.
--%>
<%
	Object dados = request.getAttribute("lojas");
	String json = dados != null ? dados.toString().replace("<", "\\u003c") : "null";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Vendas das lojas</title>
</head>
<body>
	<div id="grafico"></div>
	<ul id="legenda"></ul>
	<script type="application/json" id="dados"><%= json %></script>
	<script>
		var cores = ["#3c3e94", "#ff6773", "#2bb673", "#f5a623", "#4a90e2", "#9013fe", "#8b572a", "#7ed321"];
		var lojas = JSON.parse(document.getElementById("dados").textContent) || [];
		var rotulos = [], maximo = 1;
		lojas.forEach(function(loja) {
			loja.valores.forEach(function(v) {
				if (rotulos.indexOf(v.nome) < 0) rotulos.push(v.nome);
				maximo = Math.max(maximo, v.valor);
			});
		});
		var n = rotulos.length;
		var x = function(nome) { var i = rotulos.indexOf(nome); return 60 + (n > 1 ? i * 500 / (n - 1) : 250); }, y = function(v) { return 220 - v / maximo * 200; };
		var svg = '<svg width="600" height="260" viewBox="0 0 600 260"><line x1="60" y1="220" x2="560" y2="220" stroke="#999"/><line x1="60" y1="20" x2="60" y2="220" stroke="#999"/>';
		lojas.forEach(function(loja, l) {
			svg += '<polyline fill="none" stroke="' + cores[l % cores.length] + '" stroke-width="2" points="' + loja.valores.map(function(v) { return x(v.nome) + ',' + y(v.valor); }).join(' ') + '"/>';
		});
		rotulos.forEach(function(nome) { svg += '<text x="' + x(nome) + '" y="240" font-size="11" text-anchor="middle"></text>'; });
		document.getElementById("grafico").innerHTML = svg + '</svg>';
		var textos = document.querySelectorAll("#grafico text");
		rotulos.forEach(function(nome, i) { textos[i].textContent = nome; });
		lojas.forEach(function(loja, l) {
			var item = document.createElement("li");
			item.style.color = cores[l % cores.length];
			item.textContent = (loja.nome || "") + ": " + loja.valores.map(function(v) { return v.nome + " " + v.valor.toLocaleString("pt-BR", {minimumFractionDigits: 2}); }).join(", ");
			document.getElementById("legenda").appendChild(item);
		});
	</script>
</body>
</html>
