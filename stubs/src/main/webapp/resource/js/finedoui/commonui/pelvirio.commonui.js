/* Stand-in for the maker's front-end script library (not published): the behaviour behind the markup of the
   taglibs2 select, radio and checkbox tags (a click on an entry puts its value into the tag's hidden input),
   written from that markup. Needs jQuery. */
$(document).on('click', '.pelvirio-select', function() {
	$('#' + this.id + 'div').toggle();
}).on('click', '.pelvirio-select-con li', function() {
	var $li = $(this), id = $li.attr('for'), $in = $('#' + id);
	if ($li.find('span[class^="pelvirio-select-multiple"]').length) {
		$li.find('span').toggleClass('pelvirio-select-multiple pelvirio-select-multiple-yes');
		var $yes = $li.parent().find('.pelvirio-select-multiple-yes').parent();
		$in.val($yes.map(function() { return $(this).attr('val'); }).get().join(','));
		$('#' + id + '_name').text($yes.map(function() { return $(this).text(); }).get().join(','));
	} else {
		$in.val($li.attr('val'));
		$('#' + id + '_name').text($li.text());
		$li.closest('.pelvirio-select-con').hide();
	}
}).on('click', '.pelvirio-radio-div label', function() {
	var $l = $(this);
	$l.siblings('label').attr('class', 'pelvirio-radio-label');
	$l.attr('class', 'pelvirio-radio-checked');
	$('#' + $l.attr('for')).val($l.attr('value'));
}).on('click', '.pelvirio-checkbox-div label', function() {
	var $l = $(this);
	$l.attr('class', $l.hasClass('pelvirio-checkbox-checked') ? 'pelvirio-checkbox-label' : 'pelvirio-checkbox-checked');
	$('#' + $l.attr('for')).val($l.parent().find('.pelvirio-checkbox-checked').map(function() { return $(this).attr('value'); }).get().join(','));
});
