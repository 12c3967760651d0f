<table border="1">
<tr><th>全宗名称</th><th>盒号</th><th>起止件号</th><th>至</th><th>年度</th><th>保管期限</th><th>总盒数</th><th>总件数</th></tr>
<#list DATALIST as d>
<tr><td>${d.FONDS_NAME!}</td><td>${d.BOX_NUM!}</td><td>${d.MIN_DA_NUM!}</td><td>${d.MAX_DA_NUM!}</td><td>${d.DA_YEAR!}</td><td>${d.DA_TERM!}</td><td>${d.COUNT_BOX!}</td><td>${d.COUNT_DA!}</td></tr>
</#list>
</table>
