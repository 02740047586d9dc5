/* Stand-in for the maker's front-end script library (not published): pelvirio.getFileControl(id), which the
   taglibs2 file tag's markup calls, written from its callers in this project. Beside the tag's hidden input it
   puts a file chooser that posts each file to /pelvirio/file/upload and keeps the new file ids, comma-separated,
   in the hidden input; each file is listed with a link to /pelvirio/file/download. Needs jQuery and pelvirio.core.js. */
(function() {
	var controls = {};

	function FileControl(id) {
		var self = this, $in = $('#' + id);
		this.id = id;
		this.$list = $('<span class="pelvirio-file-list"/>');
		$in.after(this.$list);
		$.each(($in.val() || '').split(','), function(i, fileid) { if (fileid) self.show(fileid, fileid); });
		if ($in.attr('editable') === 'false') return;
		var $file = $('<input type="file"/>');
		if ($in.attr('multiupload') !== 'false') $file.attr('multiple', 'multiple');
		$file.change(function() {
			$.each(this.files, function(i, f) { self.upload(f); });
			$file.val('');
		});
		this.$list.before($file);
	}

	FileControl.prototype.show = function(fileid, name) {
		this.$list.append($('<a/>').attr('href', ctx + '/pelvirio/file/download?fileid=' + encodeURIComponent(fileid)).text(name)).append(' ');
	};

	FileControl.prototype.upload = function(f) {
		var self = this, $in = $('#' + this.id), fd = new FormData();
		fd.append('file', f, f.name);
		$.ajax({ url: ctx + '/pelvirio/file/upload', type: 'POST', data: fd, processData: false, contentType: false, dataType: 'json',
			success: function(ret) {
				if (ret.object && ret.object.fileid) {
					$in.val(($in.val() ? $in.val() + ',' : '') + ret.object.fileid);
					self.show(ret.object.fileid, f.name);
				}
				var cb = $in.attr('onuploadcomplete');
				if (cb && window[cb]) window[cb](ret);
			}});
	};

	pelvirio.getFileControl = function(id) {
		return controls[id] || (controls[id] = new FileControl(id));
	};
})();
