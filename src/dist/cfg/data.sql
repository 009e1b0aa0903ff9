-- Card products and their BIN ranges, present on every start.
MERGE INTO card_product (id, name, active, ds) KEY (id) VALUES (1, 'CLASSIC', TRUE, 'BANK');
MERGE INTO card_product (id, name, active, ds) KEY (id) VALUES (2, 'GOLD', TRUE, 'BANK');
MERGE INTO bin_range (id, range_start, range_end, weight, txnTypes, cardProduct) KEY (id) VALUES (1, '400000000000', '499999999999', 1, NULL, 1);
MERGE INTO bin_range (id, range_start, range_end, weight, txnTypes, cardProduct) KEY (id) VALUES (2, '455555000000', '455555999999', 10, NULL, 2);
MERGE INTO card_product (id, name, active, ds) KEY (id) VALUES (3, 'DEBIT', TRUE, 'V87BANK');
MERGE INTO bin_range (id, range_start, range_end, weight, txnTypes, cardProduct) KEY (id) VALUES (3, '500000000000', '599999999999', 1, NULL, 3);
