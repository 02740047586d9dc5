/* Stand-in for the maker's front-end script library (not published): pelvirio.gettree(id), which the taglibs2
   tree's markup calls, written from its callers in this project. Loads the nodes from the list's url attribute
   (a list, or a result whose object is the list; nodes with id, pid, name or text, children) and draws them;
   with async="true" a node's children are loaded from the same url with its id when it is opened.
   Needs jQuery and pelvirio.core.js. */
(function() {
	var trees = {};

	function nodesOf(ret) {
		var list = $.isArray(ret) ? ret : (ret && ret.object) || [];
		var nested = false, byid = {}, roots = [];
		$.each(list, function(i, n) { if (n.children && n.children.length) nested = true; byid[n.id] = n; });
		if (nested) return list;
		$.each(list, function(i, n) {
			var p = byid[n.pid];
			if (p && p !== n) (p.children = p.children || []).push(n); else roots.push(n);
		});
		return roots;
	}

	function Tree(id) {
		this.id = id;
		var $ul = $('#' + id);
		this.url = $ul.attr('url');
		this.async = $ul[0].getAttribute('async') === 'true';
		this.onclick = $ul.attr('onclick');
		$ul.removeAttr('onclick');
		this.checkbox = $ul.attr('selecttype') === 'checkbox';
		this.open = $ul.attr('state') !== 'closed';
		this.load($ul, {});
	}

	Tree.prototype.load = function($ul, param) {
		var self = this;
		if (!this.url) return;
		$.ajax({ url: this.url, type: 'POST', data: param, dataType: 'json', success: function(ret) {
			self.draw($ul, nodesOf(ret));
		}});
	};

	Tree.prototype.draw = function($ul, nodes) {
		var self = this;
		$ul.empty();
		$.each(nodes, function(i, node) {
			var $li = $('<li/>').attr('nodeid', node.id).data('node', node);
			var $sw = $('<span class="tree-switch">' + (self.async || (node.children && node.children.length) ? '+' : '&nbsp;') + '</span>');
			$li.append($sw);
			if (self.checkbox) $li.append($('<input type="checkbox"/>').val(node.id).prop('checked', !!node.checked));
			var $name = $('<span class="tree-name"/>').text(node.name != null ? node.name : node.text);
			$name.click(function() { if (self.onclick && window[self.onclick]) window[self.onclick](node); });
			$li.append($name);
			var $sub = $('<ul/>');
			$li.append($sub);
			if (node.children && node.children.length) {
				self.draw($sub, node.children);
				$sw.text(self.open ? '-' : '+');
				if (!self.open) $sub.hide();
			}
			$sw.click(function() {
				if (self.async && !$sub.children().length) { self.load($sub, { id: node.id }); $sub.show(); $sw.text('-'); return; }
				$sub.toggle();
				$sw.text($sub.is(':visible') ? '-' : '+');
			});
			$ul.append($li);
		});
	};

	pelvirio.gettree = function(id) {
		return trees[id] || (trees[id] = new Tree(id));
	};
})();
