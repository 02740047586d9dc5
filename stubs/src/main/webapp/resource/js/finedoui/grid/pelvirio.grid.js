/* Stand-in for the maker's front-end script library (not published): pelvirio.getgrid(id).load(), which the
   taglibs2 grid's markup calls, written from its callers in this project. Loads the rows from the table's
   url attribute ({total, rows} as the list routes answer) and fills a cell for each <th> by its code.
   Needs jQuery and pelvirio.core.js. */
(function() {
	var grids = {};

	function valueOf(row, code) {
		var v = row;
		var keys = (code || '').split('.');
		for (var i = 0; i < keys.length && v != null; i++) v = v[keys[i]];
		return v == null ? '' : v;
	}

	function text(v) {
		return $('<div/>').text(String(v)).html();
	}

	function Grid(id) {
		this.id = id;
		this.page = 1;
		this.param = {};
	}

	Grid.prototype.load = function(param, page) {
		var self = this, $t = $('#' + this.id);
		if (param) this.param = param;
		this.page = page || 1;
		var url = $t.attr('url');
		if (!url) return this;
		var paged = $t.attr('pagination') !== 'false';
		var rows = parseInt($t.attr('pagesize') || '10', 10);
		var data = $.extend({}, this.param);
		if (paged) { data.page = this.page; data.rows = rows; }
		$.ajax({ url: url, type: 'POST', data: data, dataType: 'json', success: function(ret) {
			self.render(ret, paged, rows);
		}});
		return this;
	};

	Grid.prototype.render = function(ret, paged, pagesize) {
		var $t = $('#' + this.id), self = this;
		var list = $.isArray(ret) ? ret : (ret.rows || (ret.object && (ret.object.datalist || ret.object)) || []);
		var total = ret.total != null ? ret.total : list.length;
		var numbers = $t.attr('rownumbers') === 'true';
		var ths = $t.find('thead th');
		if (numbers && !$t.find('thead th.pelvirio-rownumber').length) {
			$t.find('thead tr').prepend('<th class="pelvirio-rownumber"></th>');
		}
		var html = [];
		for (var r = 0; r < list.length; r++) {
			var row = list[r];
			html.push('<tr' + (r % 2 ? ' class="' + ($t.attr('colortr') || '') + '"' : '') + '>');
			if (numbers) html.push('<td>' + ((self.page - 1) * (paged ? pagesize : 0) + r + 1) + '</td>');
			ths.each(function() {
				var $th = $(this), code = $th.attr('code');
				if ($th.attr('checkbox') === 'true') {
					html.push('<td><input type="checkbox" value="' + text(valueOf(row, code)) + '"/></td>');
				} else {
					var fmt = $th.attr('formatter');
					var v = valueOf(row, code);
					html.push('<td>' + (fmt && window[fmt] ? window[fmt](v, row, r) : text(v)) + '</td>');
				}
			});
			html.push('</tr>');
		}
		$t.find('tbody').remove();
		$t.append('<tbody>' + html.join('') + '</tbody>');
		$t.find('tbody tr').each(function(i) { $(this).data('row', list[i]); });
		$('#' + this.id + '_pager').remove();
		if (paged) {
			var pages = Math.max(1, Math.ceil(total / pagesize));
			var $p = $('<div class="pelvirio-pager" id="' + this.id + '_pager">'
				+ '<a href="javascript:void(0)" class="prev">&lt;</a> ' + this.page + '/' + pages
				+ ' <a href="javascript:void(0)" class="next">&gt;</a> 共' + total + '条</div>');
			$p.find('.prev').click(function() { if (self.page > 1) self.load(null, self.page - 1); });
			$p.find('.next').click(function() { if (self.page < pages) self.load(null, self.page + 1); });
			$t.after($p);
		}
		var cb = $t.attr('callback');
		if (cb && window[cb]) window[cb](list);
	};

	pelvirio.getgrid = function(id) {
		return grids[id] || (grids[id] = new Grid(id));
	};
})();
